/*
 * Pairs an invitation string with its InviteType, both read from JSON fields.
 */
package com.raltadex.distribution.page.user

import com.google.gson.annotations.SerializedName

data class InvitationListModel(
    @SerializedName("invitation")
    val invitation: String,
    @SerializedName("invitationType")
    val invitationType: InviteType
)
