/*
 * Drives phone registration in a coroutine: the number, verification code and invitation go to the
 * register call, the returned token goes to AuthStore, then the user profile is fetched and passed
 * to App before the view is told. A failed step stops the chain and shows its non-empty info
 * message as a toast.
 */
package com.raltadex.distribution.page.register

import com.raltadex.distribution.App
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class PhoneRegisterPresenter(mContext: CoroutineContext, view: PhoneRegisterActivity) : BasePresenter<PhoneRegisterActivity>(mContext, view) {
    fun register(phone: String, validateCode: String, inviteCode: String) {
        launch {
            val json = JsonObject()
            json.addProperty("mobileNumber", phone)
            json.addProperty("code", validateCode)
            json.addProperty("invitation", inviteCode)
            val register = userApi.register(json)
            if (register.success) {
                AuthStore.refreshToken(register.data!!.token)
                val response = userApi.getUserInfo()
                if (response.success) {
                    App.app.updateUserInfo(response.data!!)
                    // The view receives the registration payload, not the fetched profile, and
                    // only after that profile has been handed to App.
                    view.registerSuccess(register.data!!)
                } else {
                    if (response.info.toString().isNotEmpty()) {
                        CommonUtils.showToast(App.app, response.info.toString())
                    }
                }
            } else {
                if (register.info.toString().isNotEmpty()) {
                    CommonUtils.showToast(App.app, register.info.toString())
                }
            }
        }
    }
}
