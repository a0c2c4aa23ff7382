/*
 * Gson login response; isBinding() is true only when the isBinding field equals 1.
 */
package com.raltadex.distribution.page.login

import com.google.gson.annotations.SerializedName

data class LoginModel(
        @SerializedName("userId")
        val userId: Long,
        @SerializedName("token")
        val token: String,
        @SerializedName("isBinding")
        val binding: Int) {
    fun isBinding() = binding == 1
}
