/*
 * Gson-mapped card entry; JSON "cardId" fills property id, and the other keys match their property
 * names.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class CardModel(
    @SerializedName("cardName")
    val cardName: String,
    @SerializedName("effective")
    val effective: String,
    @SerializedName("resultCount")
    val resultCount: Int,
    @SerializedName("cardId")
    val id: Long
)
