/*
 * Holds one card as read from JSON, where Gson fills oldPrice from the "price" key.
 */
package com.raltadex.distribution.page.buycard

import com.google.gson.annotations.SerializedName

data class CardModel(
        // 购买ID
        @SerializedName("cardId")
        val cardId: Long,
        // 购买名称
        @SerializedName("cardName")
        val cardName: String,
        // 原价
        @SerializedName("price")
        val oldPrice: Long,
        // 新价
        @SerializedName("promotionPrice")
        val promotionPrice: Long,
        @SerializedName("effective")
        val effective: Int,
        // 说明
        @SerializedName("cardDetails")
        val cardDetails: String,
        var check: Boolean = false
)
