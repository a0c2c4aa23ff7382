/*
 * Gson-mapped result holding a reported count plus the list of supplier entries.
 */
package com.raltadex.distribution.page.earningdetail

import com.google.gson.annotations.SerializedName

data class SupplierModel(
    @SerializedName("resultCount")
    val resultCount: Int,
    @SerializedName("supplierList")
    val supplierList: List<SupplierListModel>,
)
