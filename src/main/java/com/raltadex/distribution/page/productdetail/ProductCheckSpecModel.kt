/*
 * Gson-mapped spec choice, made Parcelable through @Parcelize; JSON "paramId" fills specId, and
 * specId, valueId and sort stay mutable after parsing.
 */
package com.raltadex.distribution.page.productdetail

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ProductCheckSpecModel(
    @SerializedName("paramName")
    val paramName: String,
    @SerializedName("paramId")
    var specId: Long,
    @SerializedName("valueId")
    var valueId: Long,
    @SerializedName("sort")
    var sort: Long
) : Parcelable
