/*
 * Holds one goods item mapped by Gson. Its showPrice gives either a min–max range over the step
 * prices or the single current price.
 */
package com.raltadex.distribution.page.earningdetail

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.tabhome.StepPriceModel
import com.google.gson.annotations.SerializedName
import com.raltadex.distribution.ext.CommonUtils.formatPrice

data class GoodsListModel(
    @SerializedName("goodsId")
    val goodsId: Long,
    @SerializedName("goodsName")
    val goodsName: String,
    @SerializedName("coverImage")
    val coverImage: String,
    @SerializedName("disparity")
    val disparity: Long,
    @SerializedName("goodsType")
    val goodsType: Int,
    @SerializedName("currentPrice")
    val currentPrice: Long,
    @SerializedName("ifStepPrice")
    val stepPrice: Int,
    @SerializedName("stepPriceList")
    val stepPriceList: List<StepPriceModel>
) {
    /**
     * Only the value 1 marks stepped pricing; every other value is treated as a plain price.
     */
    fun isStepPrice(): Boolean = stepPrice == 1

    val showPrice: String get() {
        return if (isStepPrice()){  // 阶梯价
            // Stepped goods need a non-empty stepPriceList, because minBy and maxBy return null on
            // an empty list and !! then throws; for example, prices 300, 500 and 800 fill the
            // range with 300 and 800.
            String.format(App.app.getString(R.string.price_range),
                formatPrice(stepPriceList.minBy { it.areaPrice }!!.areaPrice),
                formatPrice(stepPriceList.maxBy { it.areaPrice }!!.areaPrice)
            )
        } else {    // 原价
            String.format(App.app.getString(R.string.format_price), formatPrice(currentPrice))
        }
    }
}
