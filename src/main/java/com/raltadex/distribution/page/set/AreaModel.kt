/*
 * Gson-mapped node of a nested address tree: its children are read from either the sonList or the
 * areaList key, and a picker view labels it with dataName.
 */
package com.raltadex.distribution.page.set

import com.contrarywind.interfaces.IPickerViewData
import com.google.gson.annotations.SerializedName

data class AreaModel(
    @SerializedName("dataId") val dataId: Long,
    @SerializedName("superDataId") val superDataId: Long?,
    @SerializedName("dataName") val dataName: String,
    @SerializedName("dataType") val dataType: AddressType,
    @SerializedName("orderCode") val orderCode: String,
    @SerializedName(value = "sonList", alternate = ["areaList"]) val grandsonList: List<AreaModel>?
) : IPickerViewData {
    override fun getPickerViewText() = dataName
}
