/*
 * Returns total storage as a Float from StorageRepository; the @Inject constructor lets a
 * javax.inject-based injector build it.
 */
package com.galbevia.MyCleaner.domain.usecases.storage

import com.galbevia.MyCleaner.domain.repository.StorageRepository

import javax.inject.Inject

class GetTotalStorageUseCase @Inject constructor(
    private val storageRepository: StorageRepository
) {
    operator fun invoke(): Float {
        return storageRepository.getTotalStorage()
    }
}
