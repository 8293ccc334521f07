/*
 * Declares access to images, videos and screenshots, images grouped by duplicate set or by place
 * under header keys, single-image deletion, and image and video sizes as floats.
 */
package com.galbevia.MyCleaner.domain.repository

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem

interface MediaRepository {
	fun getAllImages(): ArrayList<MediaItem>

	fun getVideos(): ArrayList<MediaItem>

	fun getScreenshots(): ArrayList<MediaItem>

	fun getImagesDuplicates(): HashMap<HeaderItem, ArrayList<MediaItem>>

	fun getImagesPlaces(): HashMap<HeaderItem, ArrayList<MediaItem>>

	fun deleteImage(item: MediaItem)

	fun getImagesSize(): Float

	fun getVideosSize(): Float
}
