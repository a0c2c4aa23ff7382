package com.raltadex.distribution.page.earning

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * mobileNumber
 * status	        订单状态
 * orderId	订单ID
 */
@Parcelize
data class EarningModel(
        @SerializedName("id") val id: Long,
        @SerializedName("dealTime") val dealTime: String,
        @SerializedName("gmv") val gmv: Long,
        @SerializedName("rate") val rate: Double,
        @SerializedName("expectMoney") val expectMoney: Long,
        @SerializedName("actualMoney") val actualMoney: Long,
        @SerializedName("incomeType") val incomeType : Int,
        @SerializedName("mobileNumber") val orderUser: String,
        @SerializedName("status") val status: Int,
        @SerializedName("orderId") val orderId: Long
) : Parcelable
