/*
 * Holds a shop's profile, parsed from JSON by Gson and passed between Android components as a
 * Parcelable.
 */
package com.raltadex.distribution.page.productdetail

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the parcel read and write code from the constructor properties.
 */
@Parcelize
data class StoreInfoModel(
        @SerializedName("enterpriseId") val enterpriseId: Long,
        @SerializedName("shopId") val shopId: Long,
        @SerializedName("shopName") val shopName: String,
        @SerializedName("companyLogo") val companyLogo: String,
        @SerializedName("enterpriseName") val enterpriseName: String,
        @SerializedName("companyProfile") val companyDesc: String,
        @SerializedName("industryId") val industryId: Long,
        @SerializedName("industryName") val industryName: String,
        @SerializedName("salesNum") val salesNum: Int,
        @SerializedName("weekAdd") val weekAdd: Int,
        @SerializedName("alreadySaleNum") val alreadySaleNum: Int
) : Parcelable
