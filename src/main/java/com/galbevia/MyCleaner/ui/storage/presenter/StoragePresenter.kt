/*
 * Declares the storage screen's presenter contract as an MvpPresenter bound to StorageView.
 */
package com.galbevia.MyCleaner.ui.storage.presenter

import com.galbevia.MyCleaner.mvp.MvpPresenter
import com.galbevia.MyCleaner.ui.storage.StorageView

interface StoragePresenter : MvpPresenter<StorageView>
