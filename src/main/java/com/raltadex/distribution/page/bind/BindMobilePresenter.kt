/*
 * Binds a phone number to an account for the bind screen, and first requests a verification code
 * for it. Each call runs in a coroutine launched from the presenter's context and reports back to
 * the view. Both calls close the view's dialog once the requests return. On a successful bind, the
 * returned token is refreshed first, then user info is fetched and stored app-wide, and only after
 * that is the view told of success.
 */
package com.raltadex.distribution.page.bind

import com.raltadex.distribution.App
import com.raltadex.distribution.api.authApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class BindMobilePresenter(private val mContext: CoroutineContext, view: BindMobileActivity) :
    BasePresenter<BindMobileActivity>(mContext, view) {

    /**
     * 发送验证码
     */
    fun sendVerifyCode(phone: String) {
        launch {
            val r = authApi.getCode(phone, 1)
            if(r.success){
                view.sendVerifyCodeSuccess()
            }else {
                view.sendVerifyCodeFailed()
                // The failure message is shown as a toast only when its string form is non-empty,
                // so blank errors stay silent.
                val tips = r.info.toString()
                if (tips.isNotEmpty()){
                    CommonUtils.showToast(App.app, tips)
                }
            }
            view.closeDialog()
        }
    }

    /**
     * 登录
     */
    fun loadLogin(phone: String, verCode: String, invitationCode: String, userId: Long) {
        launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("mobileNumber", phone)
            jsonObject.addProperty("code", verCode)
            jsonObject.addProperty("invitation", invitationCode)
            jsonObject.addProperty("userId", userId)
            val r = authApi.bindMobile(jsonObject)
            if(r.success){
                AuthStore.refreshToken(r.data!!.token)
                val rUserInfo = userApi.getUserInfo()
                if(rUserInfo.success){
                    App.app.updateUserInfo(rUserInfo.data!!)
                    view.loadLoginSuccess(r.data!!)
                }else {
                    val tips = rUserInfo.info.toString()
                    if (tips.isNotEmpty()){
                        CommonUtils.showToast(App.app, tips)
                    }
                }
            }else {
                val tips = r.info.toString()
                if (tips.isNotEmpty()){
                    CommonUtils.showToast(App.app, tips)
                }
            }
            view.closeDialog()
        }
    }

}
