/*
 * Holds one group-buy goods record, which Gson fills from the JSON keys named in each
 * SerializedName annotation and Parcelize lets travel between components; residueNum derives how
 * many more units the group still needs from its minimum and current counts.
 */
package com.raltadex.distribution.page.groupbuylist

import android.os.Parcelable
import com.raltadex.distribution.page.tabhome.BuyableModel
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize writes only primary-constructor properties, so tempTime below is not carried across a
 * parcel.
 */
@Parcelize
data class GroupBuyModel(
        @SerializedName("goodsName")
        val name: String,
        @SerializedName("categoryAId")
        val categoryAId: Long,
        @SerializedName("categoryBId")
        val categoryBId: Long,
        @SerializedName("stockNum")
        val stockNum: Int,
        @SerializedName("supplierId")
        val supplierId: String,
        @SerializedName("status")
        val status: Long,
        @SerializedName("id")
        val id: Long,
        @SerializedName("buyableList")
        val buyableUser: List<BuyableModel>,
        @SerializedName("salesVolume")
        val salesVolume: Int,
        @SerializedName("upperShelfTime")
        val upperShelfTime: String,
        @SerializedName("label")
        val label: String,
        @SerializedName("industBeltName")
        val industBeltName: String,
        @SerializedName("picture")
        val img: String,
        @SerializedName("sellingPoint")
        val sellingPoint: String,
        @SerializedName("coverImage")
        val faceImg: String,

        @SerializedName("groupByTime")
        val groupByTime: String,
        @SerializedName("gpStatus")
        val gpStatus: GroupBuyStatus,
        @SerializedName("gpPrice")
        val gpPrice: Long,
        @SerializedName("advisePrice")
        val advisePrice: Long,
        @SerializedName("gpMinNumber")
        val gpMinNumber: Long,
        @SerializedName("minOrderUnit")
        val minOrderUnit: String,
        @SerializedName("gpCurrentNumber")
        val gpCurrentNumber: Long,
        @SerializedName("groupLeftTime")
        val groupLeftTime: Long
) : Parcelable {

    // Declared in the body, so it is also left out of equals, hashCode, copy and toString, and
    // starts at 0.
    var tempTime: Long = 0

    val residueNum: Int
        get() {
            // Example: gpMinNumber 10 and gpCurrentNumber 7 give 3; with 12 current the raw result
            // is -2.
            var result = BigDecimal(gpMinNumber).subtract(BigDecimal(gpCurrentNumber)).toInt()
            // Once the group passes its minimum, report 0 rather than a negative count.
            if (result < 0) {
                result = 0
            }
            return result
        }

}
