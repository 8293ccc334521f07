/*
 * Declares the one callback that delivers memory figures, floats plus an integer percent, to a
 * screen.
 */
package com.galbevia.MyCleaner.ui.ram

import com.galbevia.MyCleaner.mvp.MvpView

interface RamView : MvpView {
    
    fun showInformation(totalRam: Float, percent: Int, loadRam: Float, availableRam: Float, activeRam: Float, inactiveRam: Float, wiredRam: Float, otherRam: Float)
}
