/*
 * Gson model of one carousel image, mapping the JSON picture field to img.
 */
package com.raltadex.distribution.page.poster

import com.google.gson.annotations.SerializedName

data class BannerModel(
        @SerializedName("picture")
        val img: String,
        @SerializedName("id")
        val id: Long
)
