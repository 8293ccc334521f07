package com.galbevia.MyCleaner.data.repository

import com.galbevia.MyCleaner.data.controllers.ram.RamController
import com.galbevia.MyCleaner.domain.repository.RamRepository

/**
 * Plain pass-through; every read goes to the controller, so values follow its snapshot.
 */
class RamRepositoryImpl(private val ramController: RamController) : RamRepository {
    override val totalRam: Float
        get() = ramController.totalRam

    override val availableRam: Float
        get() = ramController.availableRam

    override val activeRam: Float
        get() = ramController.activeRam

    override val inactiveRam: Float
        get() = ramController.inactiveRam

    override val wiredRam: Float
        get() = ramController.wiredRam
}
