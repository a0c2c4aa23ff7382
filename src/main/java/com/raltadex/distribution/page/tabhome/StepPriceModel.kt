/*
 * Gson-mapped, Parcelable record of one area range, from minArea to maxArea, and the price applied
 * within it.
 */
package com.raltadex.distribution.page.tabhome

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class StepPriceModel(
    @SerializedName("minArea") val minArea: Int,
    @SerializedName("maxArea") val maxArea: Int,
    //范围单价
    @SerializedName("areaPrice") val areaPrice: Long,
) : Parcelable
