/*
 * Wraps the single payInfo string that zfbPay forwards to the view.
 */
package com.raltadex.distribution.wxapi

import com.google.gson.annotations.SerializedName

data class ZfbModel(
        @SerializedName("payInfo")
        val payInfo: String) {
}
