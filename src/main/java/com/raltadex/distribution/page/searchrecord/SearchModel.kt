/*
 * Pairs a search keyword with its id, mapped from JSON by Gson.
 */
package com.raltadex.distribution.page.searchrecord

import com.google.gson.annotations.SerializedName

data class SearchModel(
@SerializedName("keyword")
val keyword: String,
@SerializedName("id")
val id: Long
)
