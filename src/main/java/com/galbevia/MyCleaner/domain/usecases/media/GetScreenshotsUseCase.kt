/*
 * Returns the media repository's screenshot list directly, without copying or filtering it here.
 */
package com.galbevia.MyCleaner.domain.usecases.media

import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.repository.MediaRepository

class GetScreenshotsUseCase(private val mediaRepository: MediaRepository) {

    operator fun invoke() : ArrayList<MediaItem> = mediaRepository.getScreenshots()
}
