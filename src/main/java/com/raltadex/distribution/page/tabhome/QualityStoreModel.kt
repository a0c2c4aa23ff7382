/*
 * Gson-mapped store entry: the JSON shop and enterprise fields become store and company
 * properties, and goodsList is parsed into a list of QualityStoreProductModel.
 */
package com.raltadex.distribution.page.tabhome

import com.google.gson.annotations.SerializedName

data class QualityStoreModel(
    @SerializedName("shopId")
    val storeId: Long,

    @SerializedName("enterpriseId")
    val companyId: Long,

    @SerializedName("shopName")
    val storeName: String,

    @SerializedName("enterpriseName")
    val companyName: String,

    @SerializedName("companyLogo")
    val companyLogo: String,

    @SerializedName("companyProfile")
    val companySlogan: String,

    @SerializedName("goodsList")
    val products: List<QualityStoreProductModel>
)
