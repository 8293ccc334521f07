/*
 * Returns the total RAM figure as a Float, straight from the constructor-supplied RamRepository.
 */
package com.galbevia.MyCleaner.domain.usecases.ram

import com.galbevia.MyCleaner.domain.repository.RamRepository

class GetTotalRamUseCase(
    private val ramRepository: RamRepository
) {
    operator fun invoke(): Float {
        return ramRepository.getTotalRam()
    }
}
