/*
 * Gson maps one supplier's supplierId, supplierName and goodsList JSON keys onto these fields.
 */
package com.raltadex.distribution.page.earningdetail

import com.google.gson.annotations.SerializedName

data class SupplierListModel(
    @SerializedName("supplierId")
    val supplierId: Long,
    @SerializedName("supplierName")
    val supplierName: String,
    @SerializedName("goodsList")
    val goodsList: List<GoodsListModel>,
)
