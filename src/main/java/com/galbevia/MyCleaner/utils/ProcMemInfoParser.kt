/*
 * Reads /proc/meminfo line by line and turns each line into a ProcMeminfoProperty keyed by the
 * text before its colon. parseProcMemoryInfo owns the reader and closes it in finally, while
 * parseProcMeminfoLine splits a single line into name, amount and measure.
 */
package com.galbevia.MyCleaner.utils

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException

/**
 * Parser for /proc/memInfo
 */
object ProcMemInfoParser {

    fun parseProcMemoryInfo(): HashMap<String, ProcMeminfoProperty> {
        val result = HashMap<String, ProcMeminfoProperty>()
        var procmeminfo: BufferedReader? = null
        try {
            procmeminfo = BufferedReader(FileReader("/proc/meminfo"), 8192)
            loop@ while (true) {
                val line = procmeminfo.readLine()
                if (line != null) {
                    val property = parseProcMeminfoLine(line)
                    if (property != null) {
                        // A repeated name overwrites the earlier entry.
                        result[property.name] = property
                    }
                } else {
                    break@loop
                }
            }
        } catch (e: IOException) {
        } finally {
            procmeminfo?.close()
        }
        // An IOException is swallowed, so the map may be partial or empty.
        return result
    }

    private fun parseProcMeminfoLine(str: String): ProcMeminfoProperty? {
        // Lines that do not split into exactly two parts on the colon give null and are skipped.
        val line = Regex(":").split(str)
        val result: ProcMeminfoProperty?
        if (line != null && line.size == 2 && line[0] != null && line[1] != null) {
            val name = line[0]
            val value = line[1].trim { it <= ' ' }

            // Example: "MemTotal:   3882464 kB" trims to "3882464 kB", which splits into the
            // amount 3882464 and the measure kB.
            val valueTokens = value.split(" ")
            var valueMeasurement: Long
            val valueMeasure: String

            if (valueTokens != null && valueTokens.size == 2 && valueTokens[0] != null && valueTokens[1] != null) {
                try {
                    valueMeasurement = java.lang.Long.parseLong(valueTokens[0])
                } catch (ex: NumberFormatException) {
                    // A non-numeric first token is stored as 0.
                    valueMeasurement = 0
                }
                valueMeasure = valueTokens[1]
                result = ProcMeminfoProperty(name, valueMeasurement, valueMeasure)
            } else {
                // Any other token count, such as a bare number with no unit, yields amount 0 and
                // an empty measure.
                valueMeasurement = 0
                valueMeasure = ""

                result = ProcMeminfoProperty(name, valueMeasurement, valueMeasure)
            }
        } else {
            result = null
        }
        return result
    }
}
