/*
 * Declares total and available storage, each reported as a float.
 */
package com.galbevia.MyCleaner.domain.repository

interface StorageRepository {
	fun getTotalStorage(): Float

	fun getAvailableStorage(): Float
}
