/*
 * Gson-mapped record for one industrial belt, mapping the JSON fields beltName and beltPicture to
 * name and img.
 */
package com.raltadex.distribution.page.tabhome

import com.google.gson.annotations.SerializedName

data class IndustrialBeltModel(
    @SerializedName("id")
    val id: Long,

    @SerializedName("beltName")
    val name: String,

    @SerializedName("beltPicture")
    val img: String,

    @SerializedName("shortName")
    val shortName: String
)
