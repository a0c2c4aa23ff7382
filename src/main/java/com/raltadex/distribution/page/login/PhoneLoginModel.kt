/*
 * Gson-parsed login result, where isRegister is true only when register equals 1.
 */
package com.raltadex.distribution.page.login

import com.google.gson.annotations.SerializedName

data class PhoneLoginModel(
    @SerializedName("isRegister") val register: Int,
    @SerializedName("token") val token: String?
) {
    val isRegister get() = register == 1
}
