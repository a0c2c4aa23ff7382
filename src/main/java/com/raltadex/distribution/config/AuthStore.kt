/*
 * Keeps the auth token in the authSp preferences; isLogin needs a non-empty token and
 * App.app.userInfo, and writes use commit(), so they finish before returning.
 */
package com.raltadex.distribution.config

import com.raltadex.distribution.App
import com.raltadex.distribution.ext.SpExt

/**
 *授权信息
 */
object AuthStore {

    private const val KEY_AUTH_TOKEN = "AUTH_TOKEN"//授权token

    fun isLogin(): Boolean = token.isNotEmpty() && App.app.userInfo != null

    val token: String
        get() = SpExt.authSp.getString(KEY_AUTH_TOKEN, "")!!

    /**
     * 保存新的token值
     */
    fun refreshToken(token: String) {
        SpExt.authSp.edit().apply {
            putString(KEY_AUTH_TOKEN, token)
            commit()
        }
    }

    /**
     * 清除token
     */
    fun removeToken() {
        SpExt.authSp.edit().apply {
            // clear() wipes every key stored in authSp, not only the token.
            clear()
            commit()
        }
    }

}
