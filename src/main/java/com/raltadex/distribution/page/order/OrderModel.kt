/*
 * Gson maps the JSON keys "resultCount" and "list" into a count and a mutable order list.
 */
package com.raltadex.distribution.page.order

import com.google.gson.annotations.SerializedName

data class OrderModel(
        @SerializedName("resultCount")
        val resultCount: Int,
        @SerializedName("list")
        val orderList: MutableList<OrderListModel>
)
