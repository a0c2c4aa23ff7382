/*
 * Pairs a count, read from the JSON key "marks", with the OrderState it belongs to.
 */
package com.raltadex.distribution.api

import com.google.gson.annotations.SerializedName

data class OrderCountModel(
    @SerializedName("marks") val count: Int,
    @SerializedName("orderState") val orderState: OrderState
)
