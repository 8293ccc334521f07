/*
 * Passes the given listener unchanged to initVideo of the initialization repository; this class
 * adds no state, checks or threading of its own.
 */
package com.galbevia.MyCleaner.domain.usecases.initialization

import com.galbevia.MyCleaner.data.datasource.MediaDataSource
import com.galbevia.MyCleaner.domain.repository.InitializationRepository

class InitVideoUseCase(private val initializationRepository: InitializationRepository) {

    operator fun invoke(onLoadVideoListener: MediaDataSource.OnLoadVideoListener){

        initializationRepository.initVideo(onLoadVideoListener)

    }

}
