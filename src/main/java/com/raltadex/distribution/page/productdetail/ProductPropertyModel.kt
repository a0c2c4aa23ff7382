/*
 * Gson-mapped name and value pair for one product property, read from paramName and paramValue.
 */
package com.raltadex.distribution.page.productdetail

import com.google.gson.annotations.SerializedName

data class ProductPropertyModel(
    @SerializedName("paramName")
    val name: String,
    @SerializedName("paramValue")
    val value: String,
)
