/*
 * Declares loaders for photos, videos, apps and contacts; each reports back through its own
 * MediaDataSource listener type instead of returning a value.
 */
package com.galbevia.MyCleaner.domain.repository

import com.galbevia.MyCleaner.data.datasource.MediaDataSource

interface InitializationRepository {
	fun initPhoto(onLoadPhotoListener: MediaDataSource.OnLoadPhotoListener)

	fun initVideo(onLoadVideoListener: MediaDataSource.OnLoadVideoListener)

	fun initApps(onLoadAppsListener: MediaDataSource.OnLoadAppsListener)

	fun initContacts(onLoadContactsListener: MediaDataSource.OnLoadContactsListener)
}
