/*
 * Assembles a BatteryPresenterImpl from the app-wide mediaDataSource. The chain runs
 * BatteryRepositoryImpl, then GetUsageBatteryUseCase, then the presenter. Each call builds a new
 * repository, use case and presenter, so nothing is shared between presenters.
 */
package com.galbevia.MyCleaner.ui.battery.presenter

import com.galbevia.MyCleaner.App
import com.galbevia.MyCleaner.data.repository.BatteryRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.battery.GetUsageBatteryUseCase

class BatteryPresenterFactory {
    companion object {
        fun createPresenter(): BatteryPresenter {
            val mediaDataSource = App.app.mediaDataSource

            val repository = BatteryRepositoryImpl(
                mediaDataSource = mediaDataSource
            )
            val getUsageBatteryUseCase = GetUsageBatteryUseCase(
                repository,
            )

            return BatteryPresenterImpl(getUsageBatteryUseCase)
        }
    }
}
