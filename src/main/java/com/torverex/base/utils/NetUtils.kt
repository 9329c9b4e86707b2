/*
 * Reports connectivity from the active network's info: its type, whether it is connected, and the
 * first IPv4 address. isWifi and the type both derive from getNetworkType.
 */
package com.torverex.base.utils

import android.content.Context
import android.net.ConnectivityManager
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * 网络状态
 */
object NetUtils {

    /**
     * valueString holds a display label for each type.
     */
    enum class NetworkType(val valueString: String) {
        NONE("无网络"), WIFI("WIFI"), MOBILE("移动网络"), OTHER("其他网络")
    }

    fun isNetworkConnected(context: Context): Boolean =
        connectivityManager(context).activeNetworkInfo?.isConnected == true

    fun isWifi(context: Context): Boolean = getNetworkType(context) == NetworkType.WIFI

    fun getNetworkType(context: Context): NetworkType {
        val info = connectivityManager(context).activeNetworkInfo
        return when {
            // A missing or disconnected active network counts as NONE whatever its type.
            info == null || !info.isConnected -> NetworkType.NONE
            info.type == ConnectivityManager.TYPE_WIFI -> NetworkType.WIFI
            info.type == ConnectivityManager.TYPE_MOBILE -> NetworkType.MOBILE
            else -> NetworkType.OTHER
        }
    }

    /** 本机的 IPv4 地址，没有时为空字符串 */
    fun getIpAddress(context: Context): String {
        if (!isNetworkConnected(context)) return ""
        // Scans every interface's addresses in enumeration order and returns the first
        // non-loopback IPv4 one; if a device has only IPv6 addresses, the result is empty.
        return NetworkInterface.getNetworkInterfaces().toList()
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
            ?.hostAddress ?: ""
    }

    private fun connectivityManager(context: Context) =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
}
