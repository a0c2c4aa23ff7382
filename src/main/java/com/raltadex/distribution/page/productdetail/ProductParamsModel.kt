/*
 * Gson-mapped option value within a spec; isChecked and superId start as false and 0, and
 * ProductSpecModel's init block sets them.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductParamsModel(
    @SerializedName("paramValue")
    val value: String,
    @SerializedName("picture")
    val img: String?,
    @SerializedName("valueSort")
    val valueSort: Int,
    @SerializedName("id")
    val id: Long,
) {
    //是否选择中
    var isChecked = false

    //规格id
    var superId: Long = 0
}
