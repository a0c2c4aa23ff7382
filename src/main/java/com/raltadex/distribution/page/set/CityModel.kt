/*
 * Gson-mapped city record listed in ProvinceModel.sonList; dataType stays a raw Int here, unlike
 * AreaModel's AddressType.
 */
package com.raltadex.distribution.page.set

import com.google.gson.annotations.SerializedName

data class CityModel(
    @SerializedName("dataId") val dataId: Int,
    @SerializedName("superDataId") val superDataId: Int,
    @SerializedName("dataName") val dataName: String,
    @SerializedName("dataType") val dataType: Int,
    @SerializedName("orderCode") val orderCode: String
)
