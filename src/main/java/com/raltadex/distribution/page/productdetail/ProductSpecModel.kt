/*
 * Gson-mapped product spec that holds its list of option values.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductSpecModel(
    @SerializedName("paramName")
    val name: String,
    @SerializedName("id")
    val id: Long,
    @SerializedName("keySort")
    val keySort: Long,
    @SerializedName("valueList")
    val values: List<ProductParamsModel>,
) {
    /**
     * Construction checks the first option, if there is one, and sets every option's superId to
     * this spec's id.
     */
    init {
        if (values.isNotEmpty()) {
            values[0].isChecked = true
        }

        values.onEach {
            it.superId = id
        }
    }
}
