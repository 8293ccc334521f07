/*
 * Classifies the active network connection and reports whether any connection exists.
 */
package com.lanvetor.shared_hms_iap.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Build

/**
 * Returns true for any non-zero type, so a VPN-only connection also counts as available.
 */
fun isInternetAvailable(context: Context): Boolean {
    val connectionType = getConnectionType(context)
    return connectionType != 0
}

fun getConnectionType(context: Context): Int {
    // The type codes are 0 for none, 1 for mobile data, 2 for wifi and 3 for vpn.
    var result = 0 // Returns connection type. 0: none; 1: mobile data; 2: wifi; 3: vpn
    val connectivityManager: ConnectivityManager? = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val node: Network? = connectivityManager?.activeNetwork
        val nc: NetworkCapabilities? = connectivityManager?.getNetworkCapabilities(node)
        // Transports are checked in order: wifi, then cellular, then vpn. A VPN running over wifi
        // reports both transports, so it returns 2.
        result = when {
            nc?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> {
                2
            }
            nc?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> {
                1
            }
            nc?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true -> {
                3
            }
            else -> {
                // Also reached when the manager, active network or capabilities are null, because
                // the safe calls then fail the comparison with true.
                0
            }
        }
    } else {
        // On older releases, the legacy network info is used. If no network is active, it is null
        // and the result stays 0.
        @Suppress("DEPRECATION") val netInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
        @Suppress("DEPRECATION") if (netInfo != null) {
            @Suppress("DEPRECATION") result = when {
                netInfo.type == ConnectivityManager.TYPE_WIFI -> {
                    2
                }
                netInfo.type == ConnectivityManager.TYPE_MOBILE -> {
                    1
                }
                netInfo.type == ConnectivityManager.TYPE_VPN -> {
                    3
                }
                else -> {
                    0
                }
            }
        }
    }
    return result
}
