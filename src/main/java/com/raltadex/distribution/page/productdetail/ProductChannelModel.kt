/*
 * Gson-mapped channel; JSON "channelName" and "channelPrice" fill name and price.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductChannelModel(
    @SerializedName("channelName")
    val name: String,
    @SerializedName("channelPrice")
    val price: Long
)
