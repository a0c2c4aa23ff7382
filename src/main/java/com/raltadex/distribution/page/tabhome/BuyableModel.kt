/*
 * Parcelable holder for one user name, read by Gson from the "buyableUserName" JSON field.
 */
package com.raltadex.distribution.page.tabhome

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BuyableModel(
	@SerializedName("buyableUserName")
	val name: String
) : Parcelable
