/*
 * Classifies the current connection as none, Wi-Fi or mobile. isNetworkAvailable is just a
 * not-NONE check on top of getAPNType.
 */
package com.raltadex.distribution.ext

import android.content.Context
import android.net.ConnectivityManager

/**
 * Reads the active network from ConnectivityManager (needs ACCESS_NETWORK_STATE).
 */
object NetUtils {
    enum class NetType { NONE, WIFI, MOBILE }

    fun isNetworkAvailable(context: Context?): Boolean = getAPNType(context) != NetType.NONE

    @Suppress("DEPRECATION")
    fun getAPNType(context: Context?): NetType {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        return when {
            // A null context, a missing service, no active network or a network that is not
            // connected all give NONE. Any other connected type counts as MOBILE.
            info == null || !info.isConnected -> NetType.NONE
            info.type == ConnectivityManager.TYPE_WIFI -> NetType.WIFI
            else -> NetType.MOBILE
        }
    }
}
