/*
 * Holds the invitationType and token that Gson reads from the bind response.
 */
package com.raltadex.distribution.page.bind

import com.google.gson.annotations.SerializedName

data class BindModel(
    @SerializedName("invitationType")
    val invitationType: Int,
    @SerializedName("token")
    val token: String
)
