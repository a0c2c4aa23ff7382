/*
 * Parcelable interest entry read from JSON, with the interestName field mapped onto name.
 */
package com.raltadex.distribution.page.user

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HobbyModel(
    @SerializedName("interestId")
    val interestId: Long,
    @SerializedName("interestName")
    val name: String,
) : Parcelable
