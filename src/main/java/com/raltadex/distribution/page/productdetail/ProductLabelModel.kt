/*
 * Gson-mapped product label whose only value is read from tagValue.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductLabelModel(
    @SerializedName("tagValue")
    val value: String,
)
