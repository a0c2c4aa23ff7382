/*
 * Holds a parsed income-list response: a result count and the list of earning records.
 */
package com.raltadex.distribution.page.earning

import com.google.gson.annotations.SerializedName

data class IncomeModel(
        @SerializedName("resultCount") val resultCount: Long,
        @SerializedName("resultList") val earningList: List<EarningModel>
)
