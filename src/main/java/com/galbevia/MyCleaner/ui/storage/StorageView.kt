/*
 * Callbacks the storage presenter uses to push values; StorageFragment renders each Float as an MB
 * or GB text.
 */
package com.galbevia.MyCleaner.ui.storage

import com.galbevia.MyCleaner.mvp.MvpView

interface StorageView : MvpView  {
    fun showMainStorageInfo()
    fun showTotalStorage(value: Float)
    fun showAvailableStorage(value: Float)
    fun showImageStorage(value: Float)
    fun showVideoStorage(value: Float)
    fun showOtherStorage(value: Float)
    fun showLoadPercent(percent : Float, load: Float)
}
