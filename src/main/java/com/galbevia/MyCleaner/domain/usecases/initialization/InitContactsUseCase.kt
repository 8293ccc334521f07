/*
 * Passes the given listener unchanged to initContacts of the initialization repository; this class
 * adds no state, checks or threading of its own.
 */
package com.galbevia.MyCleaner.domain.usecases.initialization

import com.galbevia.MyCleaner.data.datasource.MediaDataSource
import com.galbevia.MyCleaner.domain.repository.InitializationRepository

class InitContactsUseCase(private val initializationRepository: InitializationRepository) {

    operator fun invoke(onLoadContactsListener: MediaDataSource.OnLoadContactsListener){
            initializationRepository.initContacts(onLoadContactsListener)
    }

}
