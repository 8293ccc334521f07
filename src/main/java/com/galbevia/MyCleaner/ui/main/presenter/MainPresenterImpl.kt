/*
 * Drives the main screen's four categories (photos, videos, contacts and apps) using per-category
 * flags kept in PreferencesHelper. Each init method reads its flag. When the flag is false, it
 * runs the matching Init use case, and the success callback computes a result, sends it to the
 * view and sets the flag. When the flag is true, it rebuilds the result from data already held
 * without loading again. refreshData clears all four flags and calls the view's initData, so the
 * next init calls reload everything. Results go through the nullable view, so they are dropped
 * while no view is attached.
 */
package com.galbevia.MyCleaner.ui.main.presenter

import android.content.Context
import android.util.Log
import com.bumptech.glide.Glide
import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.PreferencesHelper
import com.galbevia.MyCleaner.data.datasource.MediaDataSource
import com.galbevia.MyCleaner.domain.usecases.initialization.InitAppsUseCase
import com.galbevia.MyCleaner.domain.usecases.initialization.InitContactsUseCase
import com.galbevia.MyCleaner.domain.usecases.initialization.InitPhotoUseCase
import com.galbevia.MyCleaner.domain.usecases.initialization.InitVideoUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetDuplicatesUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetScreenshotsUseCase
import com.galbevia.MyCleaner.domain.usecases.media.GetVideosUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetAvailableStorageUseCase
import com.galbevia.MyCleaner.domain.usecases.storage.GetTotalStorageUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.main.MainView
import java.io.File

class MainPresenterImpl(
    private val initPhoto: InitPhotoUseCase,
    private val initVideo: InitVideoUseCase,
    private val initContacts: InitContactsUseCase,
    private val initApps: InitAppsUseCase,
    private val getDuplicates: GetDuplicatesUseCase,
    private val getScreenshots: GetScreenshotsUseCase,
    private val getVideos: GetVideosUseCase,
    private val getTotal: GetTotalStorageUseCase,
    private val getAvailable: GetAvailableStorageUseCase
) : BasePresenter<MainView>(), MainPresenter {
    lateinit var context: Context

    override fun viewIsReady() {
        view?.initData()
    }

    /**
     * Flags are cleared before initData so every init method then sees false and reloads; each
     * call gets its own PreferencesHelper over App.app.
     */
    override fun refreshData() {
        PreferencesHelper.newInstance(App.app).isPhotoInit(false)
        PreferencesHelper.newInstance(App.app).isVideoInit(false)
        PreferencesHelper.newInstance(App.app).isContactsInit(false)
        PreferencesHelper.newInstance(App.app).isAppsInit(false)
        view?.initData()
    }

    override fun initPhoto() {
        // !! throws if the stored flag reads as null. False on first run or after refreshData
        // starts a load; a failed load never sets the flag, so the next call tries again.
        if (!PreferencesHelper.newInstance(App.app).isPhotoInit()!!) {
            Log.e("Test", "Init photo")
            initPhoto.invoke(object : MediaDataSource.OnLoadPhotoListener {
                override fun loadPhotoSuccess() {
                    var foldersSize = 0L

                    // Each map entry is a group of duplicates: index 0 is kept and only the other
                    // copies count as reclaimable, so three 2 MB copies add 4 MB.
                    val duplicatesMap = getDuplicates.invoke()
                    for (item in duplicatesMap) {
                        for ((index, image) in item.value.withIndex()) {
                            // Every image, including the kept copy, is preloaded into Glide's
                            // cache so later loads of the same path can be served from it.
                            Glide.with(App.app.applicationContext)
                                .load(image.path).preload()
                            if (index != 0) {
                                foldersSize += File(image.path).length()
                            }
                        }
                    }

                    val screenshotsList = getScreenshots.invoke()
                    for (item in screenshotsList) {
                        // File.length gives 0 for a path that no longer exists, so vanished files
                        // add nothing.
                        foldersSize += File(item.path).length()
                    }

                    // Bytes become megabytes after the Float conversion: 5,242,880 bytes gives
                    // 5.0.
                    view?.enabledPhoto(foldersSize.toFloat() / 1024 / 1024)
                    PreferencesHelper.newInstance(App.app).isPhotoInit(true)
                }

                // Failure only logs: the view gets no enabledPhoto call and the flag stays false.
                override fun loadPhotoFailure(msg: String) {
                    Log.e("Test", "Load photo failure: $msg")
                }

                override fun process(max: Int, progress: Int) {
                    view?.showProcess(max, progress)
                }
            })
        } else {
            var foldersSize = 0L

            // No load runs on this path, so progress is reported as complete at once.
            view?.showProcess(100, 100)

            // Same size rule as the success callback: duplicates minus the first of each group,
            // plus every screenshot.
            val duplicatesMap = getDuplicates.invoke()
            for (item in duplicatesMap) {
                for ((index, image) in item.value.withIndex()) {
                    Glide.with(App.app.applicationContext)
                        .load(image.path).preload()
                    if (index != 0) {
                        foldersSize += File(image.path).length()
                    }
                }
            }

            val screenshotsList = getScreenshots.invoke()
            for (item in screenshotsList) {
                foldersSize += File(item.path).length()
            }

            view?.enabledPhoto(foldersSize.toFloat() / 1024 / 1024)
        }
    }

    override fun initVideo() {
        Log.e("Test", "Init videos")
        if (!PreferencesHelper.newInstance(App.app).isVideoInit()!!) {
            initVideo.invoke(object : MediaDataSource.OnLoadVideoListener {
                override fun loadVideoSuccess() {
                    var foldersSize = 0L

                    val videosList = getVideos.invoke()
                    // Every video counts at full size; unlike duplicates, nothing is held back.
                    for (item in videosList) {
                        Glide.with(App.app.applicationContext)
                            .load(item.path).preload()
                        foldersSize += File(item.path).length()
                    }

                    view?.enabledVideo(foldersSize.toFloat() / 1024 / 1024)
                    PreferencesHelper.newInstance(App.app).isVideoInit(true)
                }

                override fun loadVideoFailure(msg: String) {
                    Log.e("Test", "Load video failure: $msg")
                }
            })
        } else {
            var foldersSize = 0L

            // Rebuilds the same total from the list already loaded, without a progress report.
            val videosList = getVideos.invoke()
            for (item in videosList) {
                Glide.with(App.app.applicationContext).load(item.path).preload()
                foldersSize += File(item.path).length()
            }

            view?.enabledVideo(foldersSize.toFloat() / 1024 / 1024)
        }
    }

    override fun initContacts() {
        Log.e("Test", "Init contacts")
        if (!PreferencesHelper.newInstance(App.app).isContactsInit()!!) {
            initContacts.invoke(object : MediaDataSource.OnLoadContactsListener {
                override fun loadContactsSuccess(contactsCount: Int) {
                    // The count comes from the callback here; the cached branch below reads
                    // mediaModel.contacts directly instead.
                    view?.enabledContacts(contactsCount)
                    PreferencesHelper.newInstance(App.app).isContactsInit(true)
                }

                override fun loadContactsFailure(msg: String) {
                    Log.e("Test", "Load contacts failure: $msg")
                }
            })
        } else {
            view?.enabledContacts(App.app.mediaDataSource.mediaModel.contacts.size)
        }
    }

    override fun initApps() {
        Log.e("Test", "Init apps")
        if (!PreferencesHelper.newInstance(App.app).isAppsInit()!!) {
            initApps.invoke(object : MediaDataSource.OnLoadAppsListener {
                override fun onLoadAppsSuccess(appsCount: Int) {
                    view?.enabledApps(appsCount)
                    PreferencesHelper.newInstance(App.app).isAppsInit(true)
                }

                override fun onLoadAppsFailure(msg: String) {
                    Log.e("Test", "Load apps failure: $msg")
                }
            })
        } else {
            // Like contacts, the cached count is read straight from App.app.mediaDataSource,
            // bypassing the use cases.
            view?.enabledApps(App.app.mediaDataSource.mediaModel.apps.size)
        }
    }

    /**
     * Both storage getters pass straight through to their use cases and return the Float they
     * produce unchanged.
     */
    override fun getTotalStorage(): Float {
        return getTotal.invoke()
    }

    override fun getAvailableStorage(): Float {
        return getAvailable.invoke()
    }
}
