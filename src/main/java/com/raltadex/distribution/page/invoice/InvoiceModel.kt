/*
 * Invoice title record that Gson fills by the serialized field names and that can be carried
 * through a Parcel; check and edit start as false and have no serialized name.
 */
package com.raltadex.distribution.page.invoice

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class InvoiceModel(
        @SerializedName(value = "id")
        val id: Long,
        @SerializedName(value = "upType")
        val upType: Int,
        @SerializedName(value = "rise")
        val rise: String,
        @SerializedName(value = "dutyParagraph")
        val dutyParagraph: String,
        @SerializedName(value = "remarks")
        val remarks: String?,
        var check: Boolean = false,
        var edit: Boolean = false
) : Parcelable {
}
