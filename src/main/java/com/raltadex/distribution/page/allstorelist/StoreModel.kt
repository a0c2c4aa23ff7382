/*
 * Holds one store entry parsed from JSON by Gson, with @SerializedName mapping each server key to
 * its Kotlin property name.
 */
package com.raltadex.distribution.page.allstorelist

import com.google.gson.annotations.SerializedName

/**
 * products drives StoreFragment's row type through its size, and its first three entries back the
 * product click targets.
 */
data class StoreModel(
    @SerializedName("shopId") val storeId: Long,
    @SerializedName("enterpriseId") val companyId: Long,
    @SerializedName("shopName") val storeName: String,
    @SerializedName("enterpriseName") val companyName: String,
    @SerializedName("companyLogo") val companyLogo: String,
    @SerializedName("companyProfile") val companyProfile: String,
    @SerializedName("weekAdd") val weekAdd: Int,
    @SerializedName("salesNum") val salesNum: Int,
    @SerializedName("region") val region: String,
    @SerializedName("industryName") val industryName: String,
    @SerializedName("industryId") val industryId: Long,
    @SerializedName("goodsList") val products: List<StoreProductModel>
)
