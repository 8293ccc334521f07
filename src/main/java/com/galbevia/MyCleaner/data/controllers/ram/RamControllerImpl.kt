/*
 * Exposes memory figures taken from the map that ProcMemInfoParser.parseProcMemoryInfo returns,
 * each one divided by 1024.
 */
package com.galbevia.MyCleaner.data.controllers.ram

import android.content.Context
import com.galbevia.MyCleaner.utils.ProcMemInfoParser

class RamControllerImpl(private val context: Context) : RamController {

    /**
     * Parsed once, at construction, so every getter reports the same snapshot; a key missing from
     * the map makes its getter throw through the !!.
     */
    private val memoryInfoProperties = ProcMemInfoParser.parseProcMemoryInfo()

    /**
     * Example: an amountCount of 8,192,000 gives 8,000.
     */
    override val totalRam: Float
        get() = memoryInfoProperties["MemTotal"]?.amountCount!!.toFloat() / 1024
    override val availableRam: Float
        get() = memoryInfoProperties["MemFree"]?.amountCount!!.toFloat() / 1024
    override val activeRam: Float
        get() = memoryInfoProperties["Active"]?.amountCount!!.toFloat() / 1024
    override val inactiveRam: Float
        get() = memoryInfoProperties["Inactive"]?.amountCount!!.toFloat() / 1024
    override val wiredRam: Float
        get() = memoryInfoProperties["Mlocked"]?.amountCount!!.toFloat() / 1024
}
