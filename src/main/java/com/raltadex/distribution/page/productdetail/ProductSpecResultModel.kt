/*
 * Gson-mapped result that pairs the product's specs, from specsList, with its properties, from
 * showList.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductSpecResultModel(
    @SerializedName("specsList")
    val specs: List<ProductSpecModel>,
    @SerializedName("showList")
    val properties: List<ProductPropertyModel>,
)
