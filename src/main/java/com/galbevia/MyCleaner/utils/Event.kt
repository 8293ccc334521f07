package com.galbevia.MyCleaner.utils

import android.net.LinkProperties
import android.net.NetworkCapabilities

/** Base class for state/update notifications. */
sealed class Event {

    /**
     * Every event exposes the live shared state rather than a snapshot taken when it was created.
     */
    val networkState: NetworkState =
            NetworkStateHolder

    /** This client was disconnected from a [Network]. */
    object ConnectivityLost : Event()

    /** A new network is available. */
    object ConnectivityAvailable : Event()

    /**
     * The [NetworkCapabilities] of the network changed.
     * @param old The previous capabilities.
     */
    data class NetworkCapabilityChanged(val old: NetworkCapabilities?) : Event()

    /**
     * The [LinkProperties] of the network changed.
     * @param old The previous link properties.
     */
    data class LinkPropertyChanged(val old: LinkProperties?) : Event()
}
