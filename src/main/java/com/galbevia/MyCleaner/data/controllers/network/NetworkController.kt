/*
 * Contract for reading the current network's transport type as display text.
 */
package com.galbevia.MyCleaner.data.controllers.network

interface NetworkController {
    fun getNetworkType(): String
}
