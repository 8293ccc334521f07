/*
 * Declares RAM figures, each as a float: active, inactive, wired, available and total.
 */
package com.galbevia.MyCleaner.domain.repository

interface RamRepository {
	fun getActiveRam(): Float

	fun getInactiveRam(): Float

	fun getWiredRam(): Float

	fun getAvailableRam(): Float

	fun getTotalRam(): Float
}
