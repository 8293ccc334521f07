/*
 * Hands the given media item to the media repository's deleteImage, with no checks of its own.
 */
package com.galbevia.MyCleaner.domain.usecases.media

import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.repository.MediaRepository

class DeleteImageUseCase(private val mediaRepository: MediaRepository) {

    operator fun invoke(item: MediaItem){
        mediaRepository.deleteImage(item)
    }

}
