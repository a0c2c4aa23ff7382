/*
 * Holds a WeChat binding status code, where isBind is true only when the code is 0.
 */
package com.raltadex.distribution.page.user

import com.google.gson.annotations.SerializedName

data class BindWeChatModel(
    // 0绑定
    @SerializedName("wechatBinding")
    val wechatBinding: Int
) {
    val isBind: Boolean
        get() = wechatBinding == 0
}
