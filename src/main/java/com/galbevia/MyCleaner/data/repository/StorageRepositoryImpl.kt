/*
 * Passes the total and available storage figures through from the StorageController that the
 * Inject constructor lets the dependency framework supply.
 */
package com.galbevia.MyCleaner.data.repository

import com.galbevia.MyCleaner.data.controllers.storage.StorageController
import com.galbevia.MyCleaner.domain.repository.StorageRepository
import javax.inject.Inject

class StorageRepositoryImpl @Inject constructor(private val storageController: StorageController) :  StorageRepository {
    override fun getTotalStorage(): Float = storageController.totalStorage
    override fun getAvailableStorage(): Float = storageController.availableStorage
}
