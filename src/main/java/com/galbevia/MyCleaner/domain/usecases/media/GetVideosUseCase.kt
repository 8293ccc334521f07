/*
 * Returns the media repository's video list just as getVideos gives it, with no filtering or
 * copying here.
 */
package com.galbevia.MyCleaner.domain.usecases.media

import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.repository.MediaRepository

/**
 * Use Case for obtaining all videos
 */
class GetVideosUseCase(private val mediaRepository: MediaRepository) {

    operator fun invoke() : ArrayList<MediaItem> = mediaRepository.getVideos()
}
