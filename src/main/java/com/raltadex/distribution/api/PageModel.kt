/*
 * Wraps a paged result, reading list from either "list" or "resultList". Both fields are null when
 * their keys are absent from the JSON.
 */
package com.raltadex.distribution.api

import com.google.gson.annotations.SerializedName

data class PageModel<T>(
    @SerializedName(value = "list", alternate = ["resultList"])
    val list: T?,
    @SerializedName("resultCount") val resultCount: Int?
)
