/*
 * Result of creating an order, parsed by Gson: the order's id and its order number.
 */
package com.raltadex.distribution.page.confirmorder

import com.google.gson.annotations.SerializedName

data class AddOrderResultModel(
    @SerializedName("id") val orderId: Long,
    @SerializedName("orderNo") val orderNo: String
)
