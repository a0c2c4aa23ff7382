/*
 * Holds a category's id and name, read by Gson from the JSON keys categoryId and categoryName.
 */
package com.raltadex.distribution.page.storedetail

import com.google.gson.annotations.SerializedName

data class StoreCategoryModel(
        @SerializedName("categoryId")
        val categoryId: Long,
        @SerializedName("categoryName")
        val categoryName: String
)
