package com.galbevia.MyCleaner.utils

import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities

/** The variety of connection states for a single network. */
interface NetworkState {
    /** Whether the network is connected. */
    val isConnected:Boolean
    /** The [android.net.Network] which provides network connectivity. */
    val network: Network?
    /** The [android.net.NetworkCapabilities] which describe the network. */
    val networkCapabilities: NetworkCapabilities?
    /** The [android.net.LinkProperties] which describe the network. */
    val linkProperties: LinkProperties?

}
