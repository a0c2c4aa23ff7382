/*
 * A bank card record that can be passed as a Parcelable. Each property is bound to the Gson JSON
 * key of the same name, so Gson reads it straight from responses, and the generated Parcelable
 * code lets it go into Android Bundles and Intents.
 */
package com.raltadex.distribution.page.money

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BankModel(
    @SerializedName("bankCardId")
    val bankCardId: Long,
    @SerializedName("fullName")
    val fullName: String,
    @SerializedName("idCard")
    val idCard: String,
    @SerializedName("bankCardNumber")
    val bankCardNumber: String,
    @SerializedName("parentBanks")
    val parentBanks: String,
    @SerializedName("bank")
    val bank: String,
    @SerializedName("mobileNumber")
    val mobileNumber: String
) : Parcelable
