/*
 * Gson-mapped row of a spec: parameter name and value with its numeric id.
 */
package com.raltadex.distribution.page.order

import com.google.gson.annotations.SerializedName

data class SpecsListModel(
    @SerializedName("paramName")
    val paramName:String,
    @SerializedName("paramValue")
    val paramValue:String,
    @SerializedName("id")
    val id:Long
)
