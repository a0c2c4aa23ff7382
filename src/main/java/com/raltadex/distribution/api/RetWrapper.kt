/*
 * A generic envelope that Gson fills from the code, msg and data fields; success is true only for
 * code 200.
 */
package com.raltadex.distribution.api

import com.google.gson.annotations.SerializedName

data class RetWrapper<T>(
    @SerializedName(value = "code")
    var code: Int,
    @SerializedName(value = "msg")
    var info: String,
    @SerializedName(value = "data")
    val data: T?
) {
    val success: Boolean
        get() = code == 200
}
