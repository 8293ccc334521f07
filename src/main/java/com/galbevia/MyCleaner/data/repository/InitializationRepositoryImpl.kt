/*
 * Forwards each load request to MediaDataSource unchanged, so that class's rules apply: callbacks
 * arrive on an io thread, and results land in mediaModel.
 */
package com.galbevia.MyCleaner.data.repository

import com.galbevia.MyCleaner.data.datasource.MediaDataSource
import com.galbevia.MyCleaner.data.datasource.MediaDataSource.OnLoadAppsListener
import com.galbevia.MyCleaner.data.datasource.MediaDataSource.OnLoadContactsListener
import com.galbevia.MyCleaner.data.datasource.MediaDataSource.OnLoadPhotoListener
import com.galbevia.MyCleaner.data.datasource.MediaDataSource.OnLoadVideoListener
import com.galbevia.MyCleaner.domain.repository.InitializationRepository

class InitializationRepositoryImpl(private val mediaDataSource: MediaDataSource) : InitializationRepository {
    /**
     * A photo load starts only when none is already running.
     */
    override fun initPhoto(onLoadPhotoListener: OnLoadPhotoListener) {
        mediaDataSource.initPhoto(onLoadPhotoListener)
    }

    /**
     * Video, contacts and app loads have no running-load guard, so each call queries again.
     */
    override fun initVideo(onLoadVideoListener: OnLoadVideoListener) {
        mediaDataSource.initVideo(onLoadVideoListener)
    }

    override fun initContacts(onLoadContactsListener: OnLoadContactsListener) {
        mediaDataSource.initContacts(onLoadContactsListener)
    }

    override fun initApps(onLoadAppsListener: OnLoadAppsListener) {
        mediaDataSource.initApps(onLoadAppsListener)
    }
}
