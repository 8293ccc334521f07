/*
 * Runs the speed test on its own thread by attaching a SpeedTestListener to the fragment's builder
 * and then starting it; a null builder skips both steps.
 */
package com.galbevia.MyCleaner.ui.network

class SpeedTestThread(internal val fragment: NetworkFragment) : Thread() {
    override fun run() {
        fragment.speedBuilder?.setOnEventInternetSpeedListener(SpeedTestListener(this))
        fragment.speedBuilder?.start(
            "http://proof.ovh.net/files/100Mb.dat",
            1
        )
    }
}
