/*
 * Holds one product's details as read from JSON through Gson, and passes them between Android
 * components as a Parcelable. Its getters turn the raw fields into display and order values. Money
 * fields are whole Longs that getShowPrice divides by 100 for display. When stepPriceTag is 1,
 * stepPriceList holds quantity tiers that replace currentPrice in diffPrice, getShowPrice,
 * buyCountPrice and toShareModel. In that case the list must be non-null and non-empty, because
 * each of those paths uses !! on it.
 */
package com.raltadex.distribution.page.productdetail

import android.os.Parcelable
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.groupbuydetail.ProductState
import com.raltadex.distribution.page.tabhome.StepPriceModel
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.math.BigDecimal

/**
 * Gson maps each field by its SerializedName key; img has no annotation, so Gson reads it under
 * the key "img".
 */
@Parcelize
data class ProductInfoModel(
    @SerializedName(value = "goodsName")
    val goodsName:String,
    @SerializedName(value = "currentPrice")
    val currentPrice:Long,
    @SerializedName(value = "stockNum")
    val stockNum:Int,
    @SerializedName(value = "stockUnit")
    val stockUnit:String,
    @SerializedName(value = "supplierName")
    val supplierName:String?,
    @SerializedName(value = "salesVolume")
    val salesVolume:Int,
    @SerializedName(value = "advisePrice")
    val advisePrice:Long,
    @SerializedName(value = "industBeltName")
    val industBeltName:String?,
    @SerializedName(value = "category")
    val category:String,
    @SerializedName(value = "sellingPoint")
    val sellingPoint:String,
    @SerializedName(value = "minOrder")
    val minOrder:Int,
    @SerializedName(value = "minOrderUnit")
    val minOrderUnit:String,
    @SerializedName(value = "freight")
    val freight:Long,
    @SerializedName(value = "designerId")
    val designerId:Long?,
    @SerializedName(value = "shareEarn")
    val shareEarn:Long,
    @SerializedName(value = "id")
    val productId:Long,
    @SerializedName(value = "status")
    val status:ProductState,
    @SerializedName(value = "delflag")
    val delflag:Int,
    var img:String?,
    @SerializedName(value = "productCode")
    val productCode:String?,
    @SerializedName(value = "originalStock")
    val originalStock:Int,
    @SerializedName(value = "ifStepPrice")
    var stepPriceTag:Int,
    @SerializedName(value = "stepPriceList")
    var stepPriceList:List<StepPriceModel>?,
    @SerializedName(value = "shopId")
    val storeId:Long?,
    @SerializedName(value = "ifSettledIn")
    val settledIn:Int,
    @SerializedName(value = "shopInfo")
    val shopInfo:StoreInfoModel?,
    @SerializedName(value = "goodsBrand")
    val goodsBrand:String?,
    @SerializedName(value = "shelfLabel")
    val shelfLabel:String?
):Parcelable{
    val isDelete: Boolean get() = delflag == 1

    // Gives advisePrice minus the price actually charged, where a tiered product is charged its
    // cheapest tier; for example, 1500 advised and 1200 current gives 300.
    val diffPrice: Long get() {
        return if (isStepPrice) {
            val decimalAdvise = BigDecimal.valueOf(advisePrice)
            // minBy returns null for an empty list, so the !! throws when tiers are switched on
            // but none are listed.
            val decimalMin = BigDecimal.valueOf(stepPriceList!!.minBy { it.areaPrice }!!.areaPrice)
            decimalAdvise.subtract(decimalMin).toLong()
        } else {
            BigDecimal(advisePrice).subtract(BigDecimal(currentPrice)).toLong()
        }
    }

    val isStepPrice: Boolean get() = stepPriceTag == 1

    // Builds a single price or a "lowest to highest" range from the localized format strings,
    // after scaling each Long down by 100.
    fun getShowPrice():String{
        return if (isStepPrice) {
            App.app.getString(R.string.price_range).format(
                BigDecimal(stepPriceList!!.minBy {
                    it.areaPrice
                }!!.areaPrice).divide(BigDecimal(100.0)).toDouble().let { d ->
                    val b = BigDecimal(d.toString())
                    b.setScale(2)
                    // Whole amounts drop the decimal part: 1200 becomes 12.0 and shows as "12",
                    // while 1250 becomes 12.5 and shows as "12.5".
                    if (d==d.toInt().toDouble()){
                        BigDecimal.valueOf(d.toInt().toLong()).toString()
                    }else{
                        b.toString()
                    }
                },
                BigDecimal(stepPriceList!!.maxBy {
                    it.areaPrice
                }!!.areaPrice).divide(BigDecimal(100.0)).toDouble().let { d ->
                    val b = BigDecimal(d.toString())
                    b.setScale(2)
                    if (d==d.toInt().toDouble()){
                        BigDecimal.valueOf(d.toInt().toLong()).toString()
                    }else{
                        b.toString()
                    }
                }
            )
        } else {
            App.app.getString(R.string.format_price).format(BigDecimal(currentPrice).divide(BigDecimal(100.0)).toDouble().let { d->
                val b = BigDecimal(d.toString())
                b.setScale(2)
                if (d==d.toInt().toDouble()){
                    return@let BigDecimal.valueOf(d.toInt().toLong()).toString()
                }else{
                    return@let b.toString()
                }
            })
        }
    }

    // Returns the unit price for a given quantity. In tier mode, find returns the first tier whose
    // inclusive range contains count.
    fun buyCountPrice(count:Int):Long{
        return if (isStepPrice) {
            stepPriceList!!.find {
                val min = it.minArea
                // A maxArea of -1 leaves the tier open-ended. With tiers 1..9 at 500 and 10..-1 at
                // 400, a count of 12 gives 400. A count that matches no tier makes the !! throw.
                val max = if (it.maxArea==-1) Int.MAX_VALUE else it.maxArea
                val iRange = min..max
                count in iRange
            }!!.areaPrice
        } else {
            currentPrice
        }
    }

    // The shared price is the lowest tier price or currentPrice, matching the amount that
    // diffPrice subtracts for earn.
    fun toShareModel(img:String):ShareProductModel{
        return ShareProductModel(
            name = goodsName,
            id = productId,
            price = if (isStepPrice) stepPriceList!!.minBy { it.areaPrice }!!.areaPrice else currentPrice,
            earn = diffPrice,
            img = img)
    }

    val isExtendStoreProduct: Boolean get() {
        return settledIn == 2
    }

}
