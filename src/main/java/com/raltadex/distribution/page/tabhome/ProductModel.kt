/*
 * Holds one product as Gson reads it from JSON (the id may also arrive as goodsId) and as it is
 * passed between Android components through a Parcel. Prices are Long amounts in hundredths. The
 * derived getters turn them into display strings using string resources from App.app, so they need
 * the application instance to be available. When the step-price flag is 1, the lowest and highest
 * entries of stepPriceList replace currentPrice in the display strings, in the price difference
 * and in the per-quantity price. Every getter recomputes on each access, and nothing is cached.
 */
package com.raltadex.distribution.page.tabhome

import android.os.Parcelable
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.math.BigDecimal

/**
 * Parcelize generates the Parcel code from these constructor properties, so every property here,
 * including the nested list element types, must be a type Parcelize can write.
 */
@Parcelize
data class ProductModel(
    @SerializedName("goodsName")
    val name: String,
    @SerializedName("categoryAId")
    val categoryAId:Long,
    @SerializedName("categoryBId")
    val categoryBId:Long,
    @SerializedName("currentPrice")
    val currentPrice: Long,
    @SerializedName("stockNum")
    val stockNum: Int,
    @SerializedName("supplierId")
    val supplierId:String,
    @SerializedName("status")
    val status:Long,
    @SerializedName(value = "id",alternate = ["goodsId"])
    val id: Long,
    @SerializedName("buyableList")
    val buyableUser: List<BuyableModel>,
    @SerializedName("salesVolume")
    val salesVolume: Int,
    @SerializedName("advisePrice")
    val advisePrice: Long,
    @SerializedName("upperShelfTime")
    val upperShelfTime: String,
    @SerializedName("labelsList")
    val label: List<LabelModel>,
    @SerializedName("industBeltName")
    val industBeltName: String,
    @SerializedName("industSortName")
    val industSortName: String,
    @SerializedName("picture")
    val img: String,
    @SerializedName("sellingPoint")
    val sellingPoint: String,
    @SerializedName("coverImage")
    val faceImg: String,
    @SerializedName("shareEarn")
    val shareEarn: Long,
    @SerializedName("updateTime")
    val updateTime: String,
    @SerializedName("productCode")
    val productCode: String,
    @SerializedName("originalStock")
    val originalStock: Int,
    @SerializedName("ifStepPrice")
    val stepPrice: Int,
    @SerializedName("stepPriceList")
    val stepPriceList: List<StepPriceModel>
) : Parcelable {

    // Read on each access, like the getters below, so it also holds for an instance that Gson
    // allocates without running the constructor. isNullOrEmpty also covers a null list that
    // deserialization may leave in place.
    val isVipProduct: Boolean
        get() = !buyableUser.isNullOrEmpty()

    // Only the exact value 1 turns on step pricing; any other value falls back to currentPrice.
    val isStepPrice: Boolean
        get() = (stepPrice == 1)

    // Converts hundredths to units. With step pricing, the lowest and highest areaPrice fill the
    // two placeholders of price_range; otherwise currentPrice fills format_price. If stepPriceList
    // is empty, minBy returns null and the !! throws.
    val showPrice: String
        get() = if (isStepPrice) {
            String.format(
                App.app.getString(R.string.price_range),
                BigDecimal(stepPriceList.minBy { it.areaPrice }!!.areaPrice).divide(
                    BigDecimal(100.0)
                ).toDouble().let {
                    // A whole value drops its fraction: 2000 becomes 20.0 and prints "20".
                    // Otherwise the double's own text is used, so 1990 prints "19.9", not padded
                    // to two decimals.
                    val bigDecimal = BigDecimal(it.toString())
                    bigDecimal.setScale(2)
                    if (it.toInt().toDouble() == it) {
                        BigDecimal.valueOf(it.toInt().toLong()).toString()
                    } else {
                        bigDecimal.toString()
                    }
                },
                BigDecimal(stepPriceList.maxBy { it.areaPrice }!!.areaPrice)
                    .divide(BigDecimal(100.0)).toDouble().let {
                        // Same conversion as for the lower bound, applied to the highest step
                        // price.
                        val bigDecimal = BigDecimal(it.toString())
                        bigDecimal.setScale(2)
                        if (it.toInt().toDouble() == it) {
                            BigDecimal.valueOf(it.toInt().toLong()).toString()
                        } else {
                            bigDecimal.toString()
                        }
                    })
        } else {
            String.format(
                App.app.getString(R.string.format_price),
                BigDecimal(currentPrice).divide(BigDecimal(100.0)).toDouble().let {
                    // Same whole-number rule for the single price, so 1500 shows as "15".
                    val bigDecimal = BigDecimal(it.toString())
                    bigDecimal.setScale(2)
                    if (it.toInt().toDouble() == it) {
                        BigDecimal.valueOf(it.toInt().toLong()).toString()
                    } else {
                        bigDecimal.toString()
                    }
                })
        }

    // The result stays in hundredths. For example, an advisePrice of 2500 with a currentPrice of
    // 1990 gives 510. The result goes negative when the charged price is above advisePrice, and
    // for step products the lowest step price is used.
    val diffPrice: Long
        get() = if (isStepPrice) {
            BigDecimal.valueOf(advisePrice).subtract(BigDecimal.valueOf(stepPriceList.minBy { it.areaPrice }!!.areaPrice))
                .toLong()
        } else {
            BigDecimal(advisePrice).subtract(BigDecimal(currentPrice))
                .toLong()
        }

    // Like showPrice, but it always fills the single-value format, using only the cheapest step
    // for step products.
    val showMinPrice: String
        get() = if (isStepPrice) {
            String.format(
                App.app.getString(R.string.format_price),
                BigDecimal(stepPriceList.minBy { it.areaPrice }!!.areaPrice).divide(
                    BigDecimal(100.0)
                ).toDouble().let {
                    val bigDecimal = BigDecimal(it.toString())
                    bigDecimal.setScale(2)
                    if (it.toInt().toDouble() == it) {
                        BigDecimal.valueOf(it.toInt().toLong()).toString()
                    } else {
                        bigDecimal.toString()
                    }
                })
        } else {
            String.format(
                App.app.getString(R.string.format_price),
                BigDecimal(currentPrice).divide(BigDecimal(100.0)).toDouble().let {
                    val bigDecimal = BigDecimal(it.toString())
                    bigDecimal.setScale(2)
                    if (it.toInt().toDouble() == it) {
                        BigDecimal.valueOf(it.toInt().toLong()).toString()
                    } else {
                        bigDecimal.toString()
                    }
                })
        }

    // Returns the unit price in hundredths that applies when buying count items.
    fun buyCountPrice(count: Int): Long {
        if (isStepPrice) {
            // a maxArea of -1 means the step has no upper bound
            return stepPriceList.firstOrNull {
                // Both bounds are inclusive. With steps 1–9 at 1200 and 10–(-1) at 1000, a count
                // of 9 gets 1200 and a count of 12 gets 1000. When ranges overlap, the first match
                // in list order wins. If no step matches, the !! throws, so the steps must cover
                // every count passed in.
                val maxArea = if (it.maxArea == -1) Int.MAX_VALUE else it.maxArea
                !(it.minArea > count || maxArea < count)
            }!!.areaPrice
        } else {
            // Without step pricing the count is ignored and the flat price applies to any
            // quantity.
            return currentPrice
        }
    }
}
