/*
 * Returns the wired RAM figure as a Float, straight from the constructor-supplied RamRepository.
 */
package com.galbevia.MyCleaner.domain.usecases.ram

import com.galbevia.MyCleaner.domain.repository.RamRepository

class GetWiredRamUseCase(
    private val ramRepository: RamRepository
) {
    operator fun invoke(): Float {
        return ramRepository.getWiredRam()
    }
}
