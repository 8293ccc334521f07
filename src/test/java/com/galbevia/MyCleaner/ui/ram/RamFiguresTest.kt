package com.galbevia.MyCleaner.ui.ram

import org.robolectric.RuntimeEnvironment
import com.galbevia.MyCleaner.data.controllers.ram.RamControllerImpl
import com.galbevia.MyCleaner.data.repository.RamRepositoryImpl
import com.galbevia.MyCleaner.domain.usecases.ram.GetTotalRamUseCase
import com.galbevia.MyCleaner.domain.usecases.ram.GetWiredRamUseCase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RamFiguresTest {

    private fun kb(name: String): Long = File("/proc/meminfo").readLines()
        .first { it.startsWith("$name:") }.substringAfter(":").trim().split(" ")[0].toLong()

    @Test
    fun ramFiguresAreThisMachinesMeminfoInMegabytes() {
        val repository = RamRepositoryImpl(RamControllerImpl(RuntimeEnvironment.getApplication()))

        assertEquals(kb("MemTotal") / 1024f, GetTotalRamUseCase(repository)(), 0.001f)
        assertEquals(kb("Mlocked") / 1024f, GetWiredRamUseCase(repository)(), 0.001f)
    }
}
