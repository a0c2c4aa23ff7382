/*
 * Holds one store product as Gson reads it, with JSON keys renamed by SerializedName and every
 * price a Long in hundredths of the display unit. showPrice turns these prices into display text
 * through the format_price or price_range string resource. diffPrice gives advisePrice minus the
 * lowest price the product sells at. Both branch on isStepPrice: when it is true they take prices
 * from the areaPrice values in stepPriceList, and otherwise from currentPrice.
 */
package com.raltadex.distribution.page.allstorelist

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.tabhome.StepPriceModel
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

data class StoreProductModel(
    @SerializedName("goodsId")
    val productId: Long,
    @SerializedName("goodsName")
    val productName: String,
    //图片
    @SerializedName("picture")
    val img: String,
    @SerializedName("ifStepPrice")
    val stepPrice: Int, //是否为阶梯价 0不是 1是
    @SerializedName("currentPrice")
    val currentPrice: Long,//商品售卖价格
    @SerializedName("advisePrice")
    val advisePrice: Long,//建议售价
    @SerializedName("stepPriceList")
    val stepPriceList: List<StepPriceModel>
) {
    val isStepPrice get() = stepPrice == 1 //是否阶梯价

    /**
     * 下边的展示的价格
     *      //阶梯价格显示 如果不是阶梯价格显示  ￥currentPrice
     *      //如果是阶梯价，则显示 ￥最低阶梯价~最高阶梯价
     */
    val showPrice
        get(): String {
            return if (isStepPrice) {
                val price = App.app.getString(R.string.price_range).let { str ->
                    //获取最低阶梯价并且格式化价格
                    val lowestPrice = stepPriceList.minBy { it.areaPrice }!!.areaPrice
                    val lowStr =
                        (BigDecimal(lowestPrice).divide(BigDecimal(100.00)).toDouble())
                            .let {
                                // Whole values drop the decimals and others keep two: areaPrice
                                // 1200 gives 12.0 and prints "12", while 1250 gives 12.5 and
                                // prints "12.50".
                                if (it == it.toInt().toDouble()) {
                                    BigDecimal.valueOf(it.toInt().toLong()).toString()
                                } else {
                                    BigDecimal(it.toString()).setScale(2).toString()
                                }
                            }
                    //获取最高阶梯价并且格式化价格
                    val max = stepPriceList.maxBy { it.areaPrice }!!.areaPrice
                    val highStr =
                        (BigDecimal(max).divide(BigDecimal(100.00)).toDouble())
                            .let {
                                if (it == it.toInt().toDouble()) {
                                    BigDecimal.valueOf(it.toInt().toLong()).toString()
                                } else {
                                    BigDecimal(it.toString()).setScale(2).toString()
                                }
                            }
                    // The resource pattern receives the lowest price first and the highest second,
                    // so areaPrices 900 and 1250 fill it with "9" and "12.50".
                    String.format(str, lowStr, highStr)
                }
                price
            } else
                App.app.getString(R.string.format_price).let { str ->
                    val price = (BigDecimal(currentPrice).divide(BigDecimal(100.00))
                        .toDouble()).let {
                        //如果结尾是 0 舍弃小数点
                        if (it == it.toInt().toDouble()) {
                            BigDecimal.valueOf(it.toInt().toLong()).toString()
                        } else {
                            BigDecimal(it.toString()).setScale(2).toString()
                        }
                    }

                    // currentPrice 1999 becomes 19.99 and fills the format_price pattern as
                    // "19.99".
                    String.format(str, price)
                }
        }

    /**产品的差价计算
     *  如果是阶梯价 获取全部阶梯价中最低的
     *  如果不是阶梯价 currentPrice
     */
    val diffPrice
        get() =
            if (isStepPrice)
                /**
                 * The result stays in hundredths and is not formatted: advisePrice 1500 with a
                 * lowest areaPrice of 1200 gives 300, and it goes negative when the selling price
                 * exceeds the advised one.
                 */
                BigDecimal.valueOf(advisePrice)
                    .subtract(BigDecimal.valueOf(stepPriceList.minBy { it.areaPrice }!!.areaPrice)).toLong()
            else
                BigDecimal(advisePrice).subtract(BigDecimal(currentPrice)).toLong()
}
