/*
 * Runs the phone login flow for PhoneLoginActivity in coroutines on the given context. One call
 * requests a validation code. The other posts the phone and code, then either stores the token,
 * loads the user profile and reports success, or sends the view to invite binding. Server failures
 * show the response's info text as a toast when it is non-empty.
 */
package com.raltadex.distribution.page.login

import com.raltadex.distribution.App
import com.raltadex.distribution.api.authApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PhoneLoginPresenter(coroutineContext: CoroutineContext, view: PhoneLoginActivity) :
    BasePresenter<PhoneLoginActivity>(coroutineContext, view) {

    fun sendValidateCode(phone: String) {
        launch {
            val resp = authApi.getCode(phone, 1)
            if (resp.success) {
                view.sendValidateSuccess()
            } else {
                // The view hears of the failure even when no toast follows.
                view.sendValidateFailed()
                resp.info.toString().let {
                    if (it.isNotEmpty()) CommonUtils.showToast(App.app, it)
                }
            }
        }
    }

    fun phoneLogin(phone: String, validateCode: String) {
        launch {
            val phoneLoginObj = JsonObject().apply {
                addProperty("mobileNumber", phone)
                addProperty("code", validateCode)
            }
            val resp = authApi.phoneLogin(phoneLoginObj)
            if (resp.success) {
                // A successful response is assumed to carry data; a null here throws inside the
                // coroutine.
                val phoneLogin = resp.data!!
                if (phoneLogin.isRegister) {
                    // The token is stored before the profile fetch. If that fetch then fails, the
                    // token stays stored, loginSuccess is not called, and only a toast appears.
                    AuthStore.refreshToken(phoneLogin.token!!)
                    val userInfoResp = userApi.getUserInfo()
                    if (userInfoResp.success) {
                        App.app.updateUserInfo(userInfoResp.data!!)
                        view.loginSuccess()
                    } else {
                        userInfoResp.info.toString().let {
                            if (it.isNotEmpty()) CommonUtils.showToast(App.app, it)
                        }
                    }
                } else {
                    // An unregistered number gets no token stored here; the view takes over with
                    // the invite-binding step.
                    view.bindInvite()
                }
            } else {
                resp.info.toString().let {
                    if (it.isNotEmpty()) CommonUtils.showToast(App.app, it)
                }
            }
        }
    }
}
