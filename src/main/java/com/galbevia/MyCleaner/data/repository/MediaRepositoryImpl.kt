/*
 * Reads media results from MediaDataSource's shared mediaModel and works out total sizes from the
 * files on disk.
 */
package com.galbevia.MyCleaner.data.repository

import com.galbevia.MyCleaner.data.datasource.MediaDataSource
import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.repository.MediaRepository
import java.io.File

class MediaRepositoryImpl(private val mediaDataSource: MediaDataSource) : MediaRepository {
    override fun getAllImages(): ArrayList<MediaItem> {
        return mediaDataSource.mediaModel.images
    }

    override fun getImagesPlaces(): HashMap<HeaderItem, ArrayList<MediaItem>> {
        return mediaDataSource.mediaModel.places
    }

    /**
     * Sums each image file's length in mebibytes; a path that no longer exists adds 0, and two
     * files of 1,572,864 bytes give 3.0.
     */
    override fun getImagesSize(): Float {
        var size = 0f
        mediaDataSource.mediaModel.images.forEach {
            size += File(it.path).length().toFloat() / (1024 * 1024)
        }
        return size
    }

    override fun getVideosSize(): Float {
        var size = 0f
        mediaDataSource.mediaModel.videos.forEach {
            size += File(it.path).length().toFloat() / (1024 * 1024)
        }
        return size
    }

    /**
     * Removes the first equal item from the in-memory image list only; the file and the
     * screenshots, duplicates and places groupings are left as they were.
     */
    override fun deleteImage(item: MediaItem) {
        mediaDataSource.mediaModel.images.remove(item)
    }

    /**
     * Only hashes shared by two or more images appear in this map.
     */
    override fun getImagesDuplicates(): HashMap<HeaderItem, ArrayList<MediaItem>> {
        return mediaDataSource.mediaModel.duplicates
    }

    override fun getVideos(): ArrayList<MediaItem> {
        return mediaDataSource.mediaModel.videos
    }

    override fun getScreenshots(): ArrayList<MediaItem> {
        return mediaDataSource.mediaModel.screenshots
    }
}
