/*
 * Gson-mapped holder for the card list read from the "cardList" key.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class CardListModel(
    @SerializedName("cardList")
    val cardList: List<CardModel>
)
