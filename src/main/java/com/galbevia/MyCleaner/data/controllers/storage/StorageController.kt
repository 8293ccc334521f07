/*
 * Declares total and available storage figures as floats.
 */
package com.galbevia.MyCleaner.data.controllers.storage

interface StorageController {
    val totalStorage : Float
    val availableStorage : Float
}
