/*
 * Reports the active network's transport as a localized label, and tracks connectivity changes in
 * a state holder that broadcasts each change. NetworkCallbackImpl receives system network
 * callbacks and writes them into a NetworkStateImpl, whose property setters turn every write into
 * an event sent through NetworkEvents. getNetworkType does not use the callback pair and queries
 * the system each time it is called.
 */
package com.galbevia.MyCleaner.data.controllers.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.LinkProperties
import android.net.Network
import android.net.NetworkCapabilities
import android.os.Build
import com.galbevia.MyCleaner.R
import com.galbevia.MyCleaner.utils.Event
import com.galbevia.MyCleaner.utils.NetworkEvents
import com.galbevia.MyCleaner.utils.NetworkState

class NetworkControllerImpl(private val context: Context) : NetworkController {

    /**
     * Returns an empty string when there is no connectivity service, no active network, or a
     * transport other than Wi-Fi, cellular or VPN.
     */
    override fun getNetworkType(): String {

        var networkType = ""

        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The when takes the first matching transport, so a network reporting both Wi-Fi and
            // VPN is labelled Wi-Fi.
            connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)?.apply {
                when {
                    hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> networkType = context.resources.getString(R.string.wifiTypeTitle)
                    hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> networkType = context.resources.getString(R.string.cellularTypeTitle)
                    hasTransport(NetworkCapabilities.TRANSPORT_VPN) -> networkType = context.resources.getString(R.string.vpnTypeTitle)
                }
            }
        } else {
            // Below API 23 the older active network info type is used, mapped to the same three
            // labels.
            connectivityManager?.activeNetworkInfo?.let {
                when (it.type) {
                    ConnectivityManager.TYPE_MOBILE -> networkType = context.resources.getString(R.string.cellularTypeTitle)
                    ConnectivityManager.TYPE_WIFI -> networkType = context.resources.getString(R.string.wifiTypeTitle)
                    ConnectivityManager.TYPE_VPN -> networkType = context.resources.getString(R.string.vpnTypeTitle)
                }
            }
        }
        return networkType
    }

    /**
     * Every write to isConnected, networkCapabilities or linkProperties sends an event, even when
     * the new value equals the old one.
     */
    class NetworkStateImpl : NetworkState {

        override var network: Network? = null
        override var isConnected: Boolean = false
            set(it) {
                field = it

                if (field) {
                    NetworkEvents.notify(Event.ConnectivityAvailable)
                } else {
                    NetworkEvents.notify(Event.ConnectivityLost)
                }
            }

        override var networkCapabilities: NetworkCapabilities? = null
            set(value) {
                // The event is built before the assignment, so it carries the previous
                // capabilities, which is null on the first change.
                val event = Event.NetworkCapabilityChanged(field)
                field = value
                NetworkEvents.notify(event)
            }

        override var linkProperties: LinkProperties? = null
            set(value) {
                // Same order as above: the event holds the link properties being replaced, not the
                // new ones.
                val event = Event.LinkPropertyChanged(field)
                field = value
                NetworkEvents.notify(event)
            }
    }

    class NetworkCallbackImpl(private val holder: NetworkStateImpl) : ConnectivityManager.NetworkCallback() {

        override fun onAvailable(network: Network) {
            holder.apply {
                this.network = network
                // network is assigned first, so by the time the connectivity event is sent the
                // holder already has this network.
                isConnected = true
            }
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            holder.networkCapabilities = networkCapabilities
        }

        override fun onLost(network: Network) {
            holder.apply {
                this.network = network
                isConnected = false
            }
        }

        override fun onLinkPropertiesChanged(network: Network, linkProperties: LinkProperties) {
            holder.linkProperties = linkProperties
        }
    }
}
