/*
 * Response of the phone registration call, read by Gson: the invitation type and a token string.
 */
package com.raltadex.distribution.page.register

import com.raltadex.distribution.page.user.InviteType
import com.google.gson.annotations.SerializedName

data class PhoneRegisterModel(
        @SerializedName("invitationType") val invitationType: InviteType,
        @SerializedName("token") val token: String
)
