/*
 * Passes each memory figure through unchanged from the injected RamController, with one getter per
 * property and no caching or conversion here.
 */
package com.galbevia.MyCleaner.data.repository

import com.galbevia.MyCleaner.data.controllers.ram.RamController
import com.galbevia.MyCleaner.domain.repository.RamRepository

class RamRepositoryImpl(private val ramController: RamController) : RamRepository {
    override fun getTotalRam(): Float = ramController.totalRam

    override fun getAvailableRam(): Float = ramController.availableRam

    override fun getActiveRam(): Float = ramController.activeRam

    override fun getInactiveRam(): Float = ramController.inactiveRam

    override fun getWiredRam(): Float = ramController.wiredRam
}
