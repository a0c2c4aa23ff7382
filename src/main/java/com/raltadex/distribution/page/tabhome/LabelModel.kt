/*
 * Parcelable Gson record holding one tag value, so a label can be written to and read from a
 * Parcel.
 */
package com.raltadex.distribution.page.tabhome

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class LabelModel(
    @SerializedName("tagValue")
    val value: String
) : Parcelable
