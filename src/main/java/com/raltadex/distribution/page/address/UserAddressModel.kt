/*
 * Holds one address read from JSON through the SerializedName keys and passed between screens as a
 * Parcelable.
 */
package com.raltadex.distribution.page.address

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserAddressModel(
    @SerializedName("userName")
    var name: String,//联系人名字
    @SerializedName("mobileNumber")
    var phone: String,//联系人电话
    @SerializedName("province")
    var province: String,//省
    @SerializedName("city")
    var city: String,//市
    @SerializedName("county")
    var county: String?,//区
    @SerializedName("district")
    var district: String?,//街道
    @SerializedName("address")
    var detailAddress: String,//详细地址
    @SerializedName("refNo")
    var refNo: Long,//id
    @SerializedName("defaultAdress")
    var defaultAddress: Int//是否为默认地址
) : Parcelable {

    /**
     * Declared outside the constructor, so Parcelize does not write it, and it is false again
     * after unparceling.
     */
    var isCheck: Boolean = false

    /**
     * Any stored value other than 1 reads as false.
     */
    var isDefault: Boolean
        get() = defaultAddress == 1
        set(value) {
            defaultAddress = if (value) 1 else 0
        }

    val info: String get() {
        // Joins the parts with no separators and leaves out district; for example A, B, null
        // county, C gives ABC.
        return "${province}${city}${if (county.isNullOrEmpty()) "" else county}${detailAddress}"
    }
}
