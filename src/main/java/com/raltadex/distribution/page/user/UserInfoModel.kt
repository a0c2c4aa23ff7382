/*
 * Holds a user's profile as Gson reads it from the JSON keys named in each annotation, including
 * hobby and invitation lists, and works out from the WeChat id whether a WeChat account is bound.
 */
package com.raltadex.distribution.page.user

import com.google.gson.annotations.SerializedName

data class UserInfoModel(
    @SerializedName("userId")
    val userId: Long,
    @SerializedName("mobileNumber")
    val mobileNumber: String?,
    @SerializedName("nickName")
    val nickName: String,
    @SerializedName("birthday")
    val birthday: String?,
    @SerializedName("province")
    val province: String? = "",
    @SerializedName("city")
    val city: String? = "",
    @SerializedName("userType")
    val userType: Int,
    @SerializedName("wechatId")
    val wechatId: String?,   // 为空表示未绑定微信
    @SerializedName("headImage")
    val headImage: String,
    @SerializedName("list")
    val hobbyList: MutableList<HobbyModel>,
    @SerializedName("invitationList")
    val invitationList: List<InvitationListModel>

) {
    /**
     * 是否已绑定微信
     */
    val isBindWeChat: Boolean get() {
        // Both null and an empty string count as unbound, so only a non-empty wechatId gives true.
        return !wechatId.isNullOrEmpty()
    }
}
