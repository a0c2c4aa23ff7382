/*
 * Runs the settings screen's server calls and hands each result back to the SettingActivity view.
 * Every public method starts a coroutine with launch, builds a JSON body where needed and makes
 * one API call. On success it forwards the returned data to the matching view callback. On failure
 * it shows the response's info text as a toast, but only when that text is not empty. Five of the
 * eight methods then call view.closeDialog() whatever the outcome; loadArea, logout and bindWeChat
 * leave any dialog open.
 */
package com.raltadex.distribution.page.set

import com.raltadex.distribution.App
import com.raltadex.distribution.api.authApi
import com.raltadex.distribution.api.otherApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

/**
 * The context and the activity are passed unchanged to BasePresenter, which supplies the coroutine
 * scope used by launch and the view property.
 */
class SettingPresenter(mContext: CoroutineContext, view: SettingActivity) :
    BasePresenter<SettingActivity>(mContext, view) {
    /**
     * 获取用户信息
     */
    fun loadUserInfo() {
        launch {
            val resp = userApi.getUserInfo()
            if (resp.success) {
                // A successful response is expected to carry data, and the non-null assertion
                // relies on that. The view is refreshed before App.app stores the same object.
                view.loadUserInfoSuccess(resp.data!!)
                //更新本地存储
                resp.data?.apply {
                    App.app.updateUserInfo(this)
                }
            } else {
                // The toast appears only when the converted message is non-empty.
                val info = resp.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            // The dialog closes when the request has finished.
            view.closeDialog()
        }
    }

    fun editBirthday(birthday: String) {
        launch {
            val o = JsonObject()
            // The request body holds just the "birthday" key. The view is updated with the string
            // that was sent, not with a value read back from the server.
            o.addProperty("birthday", birthday)
            val resp = userApi.editUser(o)
            if (resp.success) {
                view.loadBirthday(birthday)
            } else {
                val info = resp.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    fun editAddress(province: AreaModel?, city: AreaModel?, area: AreaModel?) {
        launch {
            val o = JsonObject()
            // Missing areas are sent as empty strings. For example, a province with a null city
            // and area sends "city":"" and "area":"".
            o.addProperty("province", province?.dataName ?: "")
            o.addProperty("city", city?.dataName ?: "")
            o.addProperty("area", area?.dataName ?: "")
            val resp = userApi.editUser(o)
            if (resp.success) {
                // The view gets the original objects in province, city, area order, nulls
                // included.
                view.loadAddress(listOf(province, city, area))
            } else {
                val info = resp.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    fun getAddress() {
        launch {
            val resp = userApi.getProvince()
            if (resp.success) {
                // Both the response data and its list are asserted non-null on success.
                view.addressSuccess(resp.data!!.list!!)
            } else {
                val info = resp.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    /**
     * No closeDialog call follows this request, so the caller must close any dialog it opened.
     */
    fun loadArea() {
        launch {
            val resp = otherApi.loadArea()
            if (resp.success) {
                view.loadAreaSuccess(resp.data!!.list!!)
            } else {
                val info = resp.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
        }
    }

    fun loadUpdate() {
        launch {
            val resp = authApi.upDate(1)
            if (resp.success) {
                view.loadUpdateSuccess(resp.data!!)
            } else {
                val info = resp.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    fun logout() {
        launch {
            val resp = userApi.logout()
            if (resp.success) {
                // On a failed logout only the toast is shown and the view is left unchanged.
                view.logoutSuccess()
            } else {
                val info = resp.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
        }
    }

    fun bindWeChat(code: String) {
        launch {
            val o = JsonObject()
            // The code passed in goes under the "weChatCode" key.
            o.addProperty("weChatCode", code)
            val resp = userApi.bindWeChat(o)
            if (resp.success) {
                view.bindWeChatSuccess(resp.data!!)
            } else {
                val info = resp.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
        }
    }
}
