/*
 * Holds the payment parameters that wxPay passes to the view. Gson maps each JSON key to a field,
 * with the key package stored as packageName because package is a Kotlin keyword.
 */
package com.raltadex.distribution.wxapi

import com.google.gson.annotations.SerializedName

data class WxModel(
        @SerializedName("package")
        val packageName: String,

        @SerializedName("timestamp")
        val timestamp: String,

        @SerializedName("sign")
        val sign: String,

        @SerializedName("partnerid")
        val partnerid: String,

        @SerializedName("appid")
        val appid: String,

        @SerializedName("prepayid")
        val prepayid: String,

        @SerializedName("noncestr")
        val noncestr: String
)
