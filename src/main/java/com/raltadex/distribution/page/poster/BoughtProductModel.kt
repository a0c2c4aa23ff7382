/*
 * Gson model of a bought product with its specs and carousel images. isChecked and tempPrice
 * (which starts at advisePrice) are mutable body properties, so equals, hashCode and copy ignore
 * them.
 */
package com.raltadex.distribution.page.poster

import com.raltadex.distribution.page.productdetail.ProductSpecModel
import com.google.gson.annotations.SerializedName

data class BoughtProductModel(
        @SerializedName("goodsId")
        val id: Long,
        @SerializedName("goodsName")
        val name: String,
        @SerializedName("advisePrice")
        val advisePrice: Long,
        @SerializedName("sellingPoint")
        val sellingPoint: String,
        @SerializedName("specsList")
        val specsList: List<ProductSpecModel>,
        @SerializedName("carouselList")
        val banners: List<BannerModel>
) {
        var isChecked = false
        var tempPrice = advisePrice
}
