/*
 * Exchanges a WeChat auth code for a login inside a coroutine on the supplied context. On failure,
 * it shows the server message and closes the view's dialog. On success, it stores the token.
 * Unbound accounts then go straight to the view. Bound accounts have their user info fetched
 * first.
 */
package com.raltadex.distribution.page.login

import com.raltadex.distribution.App
import com.raltadex.distribution.api.authApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.CommonUtils
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class LoginPresenter(mContext: CoroutineContext, view: LoginActivity) : BasePresenter<LoginActivity>(mContext, view) {


    fun loadLogin(code: String) {
        launch {
            val wrapper = authApi.login(code)

            if (!wrapper.success) {
                wrapper.info.toString().run { if (any()) CommonUtils.showToast(App.app, this) }
                view.closeDialog()
                return@launch
            }
            // The token is saved before either branch, so it is stored ahead of the user-info
            // request.
            wrapper.data!!.run {
                AuthStore.refreshToken(token)

                if (!isBinding()) {
                    view.loadSuccess(this)
                    view.closeDialog()
                } else {
                    val userInfoWrapper = userApi.getUserInfo()
                    // If user info fails, the view gets only a toast and a closed dialog, with no
                    // loadSuccess call.
                    if (userInfoWrapper.success) {
                        App.app.updateUserInfo(userInfoWrapper.data!!)
                        view.loadSuccess(wrapper.data!!)
                    } else {
                        userInfoWrapper.info.toString().run { if (any()) CommonUtils.showToast(App.app, this) }
                    }
                    view.closeDialog()
                }
            }
        }
    }

}
