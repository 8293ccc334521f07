/*
 * Declares read-only memory figures: total, available, active, inactive and wired.
 */
package com.galbevia.MyCleaner.data.controllers.ram

interface RamController {
    val totalRam : Float
    val availableRam : Float
    val activeRam : Float
    val inactiveRam : Float
    val wiredRam : Float
}
