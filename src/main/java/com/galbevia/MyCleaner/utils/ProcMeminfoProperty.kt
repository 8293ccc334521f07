package com.galbevia.MyCleaner.utils

/**
 * Contains info about one property in /proc/meminfo
 */
data class ProcMeminfoProperty(var name: String, var amountCount: Long, var amountMeasure: String)
