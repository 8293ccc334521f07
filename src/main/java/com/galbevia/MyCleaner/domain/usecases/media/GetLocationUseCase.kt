/*
 * Returns the repository's getImagesPlaces result unchanged, mapping each header item to its list
 * of media items.
 */
package com.galbevia.MyCleaner.domain.usecases.media

import com.galbevia.MyCleaner.domain.model.HeaderItem
import com.galbevia.MyCleaner.domain.model.MediaItem
import com.galbevia.MyCleaner.domain.repository.MediaRepository

class GetLocationUseCase(private val mediaRepository: MediaRepository) {

    operator fun invoke() : HashMap<HeaderItem, ArrayList<MediaItem>> = mediaRepository.getImagesPlaces()

}
