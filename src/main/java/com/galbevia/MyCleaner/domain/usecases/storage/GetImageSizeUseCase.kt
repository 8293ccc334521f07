/*
 * Returns the images size as a Float, passed straight through from the constructor-supplied
 * MediaRepository.
 */
package com.galbevia.MyCleaner.domain.usecases.storage

import com.galbevia.MyCleaner.domain.repository.MediaRepository

class GetImageSizeUseCase(
    private val mediaRepository: MediaRepository
) {
    operator fun invoke(): Float {
        return mediaRepository.getImagesSize()
    }
}
