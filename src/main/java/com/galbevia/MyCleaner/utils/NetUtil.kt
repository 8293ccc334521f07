/*
 * Classifies the active connection as WiFi, mobile or invalid from ConnectivityManager's active
 * NetworkInfo, and builds an IP address string on top of that classification. getIPAddress picks a
 * source by type: for WiFi, the WifiManager's packed integer address formatted by formatIpAddress;
 * for mobile, the first non-loopback interface address. If that yields nothing, it falls back to
 * getHostIp. It then keeps the result only when it is empty or matches Patterns.IP_ADDRESS. The
 * object holds no state, and each check queries the system services again.
 */
package com.galbevia.MyCleaner.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import java.net.NetworkInterface
import java.net.SocketException

/**
 * 网络工具
 */
object NetUtil {

    /**
     * 无效网络
     */
    const val NETWORK_TYPE_INVALID = 0
    /**
     * 网络类型
     */
    const val NETWORK_TYPE_WIFI = 1
    const val NETWORK_TYPE_MOBILE = 2

    // 获取网络类型
    fun getNetWorkType(context: Context): Int {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
        // Stays NETWORK_TYPE_INVALID when there is no active network, when it is not connected, or
        // when its type name is neither WIFI nor MOBILE (compared ignoring case).
        var netWorkType: Int = NETWORK_TYPE_INVALID
        if (activeNetInfo != null && activeNetInfo.isConnected) {
            val type: String? = activeNetInfo.typeName
            if (type.equals("WIFI", true)) {
                netWorkType = NETWORK_TYPE_WIFI
            } else if (type.equals("MOBILE", true)) {
                netWorkType = NETWORK_TYPE_MOBILE
            }
        }
        return netWorkType
    }

    /**
     * 当前网络是否为无效网络
     */
    fun isNetWorkInvalid(context: Context): Boolean {
        return getNetWorkType(context) == NETWORK_TYPE_INVALID
    }

    /**
     * 当前网络是否为WIFI
     */
    fun isWiFi(context: Context): Boolean {
        return getNetWorkType(context) == NETWORK_TYPE_WIFI
    }

    /**
     * 当前网络为移动网络
     */
    fun isMobile(context: Context): Boolean {
        return getNetWorkType(context) == NETWORK_TYPE_MOBILE
    }

    // 获取IP地址
    fun getIPAddress(context: Context): String? {
        var ip: String? = null
        // Each of these checks calls getNetWorkType again, so the type seen can differ between
        // them if the connection changes meanwhile.
        if (!isNetWorkInvalid(context)) {
            if (isWiFi(context)) {
                ip = getWifiLocalIpAddress(context)
            } else if (isMobile(context)) {
                ip = getGPRSLocalIpAddress()
            }
        }

        // Covers both null from an invalid or other network type and null from either helper, for
        // example WiFi reporting an address of 0.
        if (TextUtils.isEmpty(ip)) {
            ip = getHostIp()
        }

        // A null or empty result passes through unchanged; any other value that fails
        // Patterns.IP_ADDRESS is replaced by null.
        if (TextUtils.isEmpty(ip) || Patterns.IP_ADDRESS.matcher(ip).matches()) {
            return ip
        } else {
            return null
        }
    }

    /**
     * 获取mac地址
     */
    fun getMacAddress(mContext: Context): String {
        val wifiManager = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo
        return info.macAddress
    }

    /**
     * 获取移动网络IP（3G/4G）
     */
    private fun getGPRSLocalIpAddress(): String? {
        try {
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()
            while (networkInterfaces.hasMoreElements()) {
                val networkInterface = networkInterfaces.nextElement()
                val inetAddresses = networkInterface.inetAddresses
                while (inetAddresses.hasMoreElements()) {
                    val inetAddress = inetAddresses.nextElement()
                    // Returns the first non-loopback address in interface enumeration order, from
                    // any interface and of either address family; a SocketException is logged and
                    // gives null.
                    if (!inetAddress.isLoopbackAddress) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (e: SocketException) {
            Log.e("GPRS IpAddress", e.toString())
        }

        return null
    }

    /**
     * 获取WIFI连接IP
     */
    private fun getWifiLocalIpAddress(mContext: Context): String? {
        //get wifi service
        val wifiService = mContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        //Determine if WiFi is turned on
        if (!wifiService.isWifiEnabled) {
            //If wifi disabled,open wifi device
            wifiService.isWifiEnabled = true
        }
        // Read after the enable request above; the packed int address is turned into dotted text
        // by formatIpAddress.
        val wifiInfo = wifiService.connectionInfo
        return formatIpAddress(wifiInfo.ipAddress)
    }

    /**
     * 获取当前IP
     */
    fun getHostIp(): String? {
        try {
            val en = NetworkInterface
                .getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val networkInterface = en.nextElement()
                val enumIpAddress = networkInterface.inetAddresses
                while (enumIpAddress.hasMoreElements()) {
                    val inetAddress = enumIpAddress.nextElement()
                    // Same scan as getGPRSLocalIpAddress, but any Exception is swallowed silently
                    // and gives null.
                    if (!inetAddress.isLoopbackAddress) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (ignored: Exception) {
        }

        return null
    }

    /**
     * 获取数据格式化
     */
    private fun formatIpAddress(ipAddress: Int): String? {

        val builder = StringBuilder()

        // The int holds the first octet in its lowest byte, so 0x0100A8C0 yields 192, 168, 0 and 1
        // in turn, giving 192.168.0.1.
        val ip = ipAddress and 0xFF
        builder.append(ip)
        builder.append('.')
        builder.append(ipAddress shr 8 and 0xFF)
        builder.append('.')
        builder.append(ipAddress shr 16 and 0xFF)
        builder.append('.')
        builder.append(ipAddress shr 24 and 0xFF)
        return if (ipAddress == 0) null else builder.toString()
    }
}
