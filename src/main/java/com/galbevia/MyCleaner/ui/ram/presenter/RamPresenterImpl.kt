/*
 * Turns the five RAM use cases into the figures RamView displays, and computes them only when the
 * view reports that it is ready.
 */
package com.galbevia.MyCleaner.ui.ram.presenter

import com.galbevia.MyCleaner.domain.usecases.ram.GetActiveRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetAvailableRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetInactiveRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetTotalRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetWiredRamUseCase
import com.galbevia.MyCleaner.mvp.BasePresenter
import com.galbevia.MyCleaner.ui.ram.RamView

class RamPresenterImpl(private val totalRam: GetTotalRamUseCase,
                       private val availableRam: GetAvailableRamUseCase,
                       private val activeRam: GetActiveRamUseCase,
                       private val inactiveRam: GetInactiveRamUseCase,
                       private val wiredRam: GetWiredRamUseCase) : BasePresenter<RamView>(), RamPresenter {

    override fun viewIsReady() {
        // Nothing happens if no view is attached. The use cases are invoked again for each figure
        // rather than read once, so values can shift between calls. The used share is (total -
        // available) * 100 / total cut to an Int: total 8000 and available 2000 gives 75. The last
        // argument is what is left after subtracting available, active, inactive and wired from
        // total.
        getView()?.showInformation(totalRam(), ((totalRam() - availableRam()) * 100 / totalRam()).toInt(), (totalRam() - availableRam()),
                availableRam(), activeRam(), inactiveRam(), wiredRam(),
                totalRam() - (availableRam() + activeRam() + inactiveRam() + wiredRam()))
    }
}
