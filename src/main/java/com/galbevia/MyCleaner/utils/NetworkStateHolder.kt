/*
 * Exposes the current network state as a singleton by delegating each property to a
 * NetworkStateImpl tied to a registered network callback. registerConnectivityMonitor must run on
 * the Application before any property is read, otherwise reading the lateinit holder throws.
 */
package com.galbevia.MyCleaner.utils

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.galbevia.MyCleaner.data.controllers.network.NetworkControllerImpl

object NetworkStateHolder: NetworkState {
    private lateinit var holder: NetworkControllerImpl.NetworkStateImpl

    override val isConnected: Boolean
    get() = holder.isConnected

    override val network: Network?
        get() = holder.network

    override val networkCapabilities: NetworkCapabilities?
        get() = holder.networkCapabilities

    override val linkProperties: LinkProperties?
        get() = holder.linkProperties

    fun Application.registerConnectivityMonitor() {
        // Each call replaces the holder; this same instance is handed to the callback below and
        // read by the getters above.
        holder = NetworkControllerImpl.NetworkStateImpl()

        val connectivityManager = (getSystemService(Context.CONNECTIVITY_SERVICE)) as ConnectivityManager
        val networkRequest = NetworkRequest.Builder().build()
        connectivityManager.registerNetworkCallback(networkRequest,
            NetworkControllerImpl.NetworkCallbackImpl(
                holder
            )
        )
    }


}
