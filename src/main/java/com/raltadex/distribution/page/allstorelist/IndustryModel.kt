/*
 * Gson maps the JSON keys industryId and industryName onto id and name.
 */
package com.raltadex.distribution.page.allstorelist

import com.google.gson.annotations.SerializedName

data class IndustryModel(@SerializedName("industryId") val id: Long,
                         @SerializedName("industryName") val name: String)
