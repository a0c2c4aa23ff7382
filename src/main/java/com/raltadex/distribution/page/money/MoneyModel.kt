/*
 * Holds three amounts parsed by Gson; the JSON key userableAmount fills usableAmount.
 */
package com.raltadex.distribution.page.money

import com.google.gson.annotations.SerializedName

data class MoneyModel(
    @SerializedName("freezeAmount")
    val freezeAmount: Long,
    @SerializedName("userableAmount")
    val usableAmount: Long,
    @SerializedName("totalAmount")
    val totalAmount:Long
)
