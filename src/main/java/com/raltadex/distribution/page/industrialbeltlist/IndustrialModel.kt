/*
 * One page from loadIndustrialList: a count plus the items read from the JSON key resultList.
 */
package com.raltadex.distribution.page.industrialbeltlist

import com.google.gson.annotations.SerializedName

data class IndustrialModel(
    @SerializedName("resultCount")
    val resultCount: Int,
    @SerializedName("resultList")
    val list: List<IndustrialListModel>
)
