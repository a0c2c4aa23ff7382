/*
 * Gson-mapped top-level entry with no superDataId field; its sonList key holds CityModel children,
 * a fixed two-level shape unlike the recursive AreaModel.
 */
package com.raltadex.distribution.page.set

import com.google.gson.annotations.SerializedName

data class ProvinceModel(
    @SerializedName("dataId") val dataId: Int,
    @SerializedName("dataName") val dataName: String,
    @SerializedName("dataType") val dataType: Int,
    @SerializedName("orderCode") val orderCode: String,
    @SerializedName("sonList") val sonList: MutableList<CityModel>
)
