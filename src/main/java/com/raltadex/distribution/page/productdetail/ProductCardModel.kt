/*
 * Gson-mapped card reference; the JSON "cardId" key is read into id.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductCardModel(
    @SerializedName("cardId")
    val id: Long,
    @SerializedName("cardName")
    val cardName: String
)
