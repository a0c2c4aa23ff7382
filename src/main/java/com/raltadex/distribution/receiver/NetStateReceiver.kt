/*
 * Tracks connectivity from the system connectivity-change broadcast or from its own custom action,
 * and posts a NetChangedMessage on RxBus when the network comes back. Each broadcast re-reads
 * availability and, when online, the type from NetUtils. notifyObserver compares that with the
 * last stored type, which lives in instance fields and persists only while the same receiver
 * instance handles the broadcasts. checkNetworkState runs the same path on demand.
 */
package com.raltadex.distribution.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.raltadex.distribution.ext.NetChangedMessage
import com.raltadex.distribution.ext.NetUtils
import com.raltadex.distribution.ext.RxBus

class NetStateReceiver : BroadcastReceiver() {

    private var isNetAvailable = false // Wi-Fi,GPRS监测
    private var mBroadcastReceiver: BroadcastReceiver? = null
    private var mNetType: NetUtils.NetType? = null

    override fun onReceive(context: Context?, intent: Intent?) {
        mBroadcastReceiver = this
        // Both actions are matched ignoring case; any other action leaves the state unchanged.
        if (intent?.action.equals(ANDROID_NET_CHANGE_ACTION, ignoreCase = true) || intent?.action.equals(CUSTOM_ANDROID_NET_CHANGE_ACTION, ignoreCase = true)) {
            // Stays null when offline, so being offline is stored as null rather than NONE.
            var netType: NetUtils.NetType? = null
            when {
                !NetUtils.isNetworkAvailable(context) -> {
                    isNetAvailable = false
                }
                else -> {
                    isNetAvailable = true
                    netType = NetUtils.getAPNType(context)
                }
            }
            notifyObserver(netType)
        }
    }

    companion object {
        const val ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE"
        const val CUSTOM_ANDROID_NET_CHANGE_ACTION = "CUSTOM_ANDROID_NET_CHANGE_ACTION"

    }

    fun checkNetworkState(mContext: Context){
        // Sends the custom action, which onReceive also accepts, forcing a fresh check.
        val intent = Intent().apply { action = CUSTOM_ANDROID_NET_CHANGE_ACTION }
        mContext.sendBroadcast(intent)
    }

    fun getAPNType(): NetUtils.NetType? {
        return mNetType
    }

    private fun notifyObserver(netType: NetUtils.NetType?) {
        if (mNetType == netType) {
            return
        }
        // && binds tighter than ||, so a message is posted only when the network is available and
        // the last type was null, or when the last type was NONE. For example, WIFI to mobile
        // stores the new type silently, while going offline stores null without posting, so the
        // next reconnect posts.
        if (isNetworkAvailable() && mNetType == null || mNetType == NetUtils.NetType.NONE) {
            RxBus.post(NetChangedMessage(netType))
        }
        mNetType = netType
    }

    private fun isNetworkAvailable(): Boolean {
        return isNetAvailable
    }
}
