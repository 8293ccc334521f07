/*
 * Builds a RamPresenter by wiring its dependencies by hand: one RamControllerImpl over the given
 * Context feeds one RamRepositoryImpl, and all five RAM use cases share that repository before
 * being handed to RamPresenterImpl. Each call creates a new controller, repository and set of use
 * cases, and nothing is cached between calls.
 */
package com.galbevia.MyCleaner.ui.ram.presenter

import android.content.Context
import com.galbevia.MyCleaner.data.controllers.ram.RamController
import com.galbevia.MyCleaner.data.controllers.ram.RamControllerImpl
import com.galbevia.MyCleaner.data.repository.RamRepositoryImpl
import com.galbevia.MyCleaner.domain.repository.RamRepository
import com.galbevia.MyCleaner.domain.usecases.ram.GetActiveRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetAvailableRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetInactiveRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetTotalRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetWiredRamUseCase

class RamPresenterFactory {

    companion object {
        /**
         * Called on the class itself as RamPresenterFactory.createPresenter(context), with no
         * instance needed.
         */
        fun createPresenter(context: Context): RamPresenter {
            val ramController: RamController = RamControllerImpl(context)
            val ramRepository: RamRepository = RamRepositoryImpl(ramController)
            val totalRamUseCase = GetTotalRamUseCase(ramRepository)
            val availableRamUseCase = GetAvailableRamUseCase(ramRepository)
            val activeRamUseCase = GetActiveRamUseCase(ramRepository)
            val inactiveRamUseCase = GetInactiveRamUseCase(ramRepository)
            val wiredRamUseCase = GetWiredRamUseCase(ramRepository)

            // The arguments must stay in constructor order: total, available, active, inactive,
            // wired.
            return RamPresenterImpl(totalRamUseCase, availableRamUseCase, activeRamUseCase, inactiveRamUseCase, wiredRamUseCase)
        }
    }
}
