/*
 * Gson record of a recommended goods item, in which diffPrice is computed from the two prices each
 * time it is read.
 */
package com.raltadex.distribution.page.tabhome

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class RecommendFeatureModel(
    @SerializedName("goodsName")
    val name: String,

    @SerializedName("picture")
    val img: String,

    @SerializedName("labelFlag")
    var reType: FeatureType,

    @SerializedName("goodsId")
    val productId: Long?,

    @SerializedName("advisePrice")
    val advisePrice: Long?,

    @SerializedName("gpPrice")
    val gpPrice: Long?

) {
    //计算两个价格之间的差距
    val diffPrice: Long get() {
        // Reading diffPrice throws NullPointerException if either price is null.
        val price1 = BigDecimal.valueOf(advisePrice!!)
        val price2 = BigDecimal.valueOf(gpPrice!!)
        // For example, advisePrice 1500 and gpPrice 1200 give 300, and the result is negative when
        // gpPrice is the higher price.
        return price1.subtract(price2).toLong()
    }
}
