/*
 * Returns the same getImagesDuplicates map that GetDuplicatesUseCase returns, so both use cases
 * give identical results for a given repository state.
 */
package com.galbevia.MyCleaner.domain.usecases.media

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.repository.MediaRepository

/**
 * use case for getting similar images
 */
class GetSimilarImagesUseCase(private val mediaRepository: MediaRepository) {

    operator fun invoke():HashMap<HeaderItem, ArrayList<MediaItem>> = mediaRepository.getImagesDuplicates()

}
