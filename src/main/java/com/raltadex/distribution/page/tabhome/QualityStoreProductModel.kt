/*
 * Gson record for one goods item, holding its picture and goodsId.
 */
package com.raltadex.distribution.page.tabhome

import com.google.gson.annotations.SerializedName

data class QualityStoreProductModel(
    @SerializedName("picture")
    val img: String,

    @SerializedName("goodsId")
    val id: Long
)
