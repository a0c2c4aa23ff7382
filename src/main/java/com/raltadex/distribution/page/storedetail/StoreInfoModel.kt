/*
 * Holds a store's details as Gson maps them from the server's JSON field names; isCollection is
 * true only when ifStore is 1, isFreeze is true only when shopState is 2, and any other value
 * reads as false.
 */
package com.raltadex.distribution.page.storedetail

import com.google.gson.annotations.SerializedName

data class StoreInfoModel(
    @SerializedName("ifStore") val collection: Int,
    @SerializedName("storeNum") val storeCollectionNum: Int,
    @SerializedName("shopId") val storeId: Long,
    @SerializedName("shopName") val storeName: String,
    @SerializedName("companyLogo") val companyLogo: String,

    @SerializedName("companyProfile") val companyProfile: String,
    @SerializedName("enterpriseId") val companyId: Long,
    @SerializedName("shopState") val shopStatus : Int
){
    val isCollection get() = collection == 1

    val isFreeze get() = shopStatus == 2
}
