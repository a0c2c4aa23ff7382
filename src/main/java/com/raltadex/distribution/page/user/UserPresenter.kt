/*
 * Runs user-page requests on coroutines through userApi and storeApi and passes each successful
 * result to a matching UserFragment callback. A failed request shows its info text as a toast
 * instead, except in loadCollectCount. The four methods share no state and can be called in any
 * order.
 */
package com.raltadex.distribution.page.user

import com.raltadex.distribution.App
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class UserPresenter(mContext: CoroutineContext, view: UserFragment)
    : BasePresenter<UserFragment>(mContext, view) {

    /**加载用户信息**/
    fun loadUserInfo() {
        // While the presenter's own context is still active it is used; otherwise the view's
        // context runs the request.
        launch(if (isActive) coroutineContext else view.coroutineContext) {
            val wrapper = userApi.getUserInfo()
            if (wrapper.success) {
                // A successful wrapper is expected to carry data, and the !! throws if it does
                // not.
                view.loadUserInfoSuccess(wrapper.data!!)
            } else {
                // Calling toString on a null info gives "null", which is not empty and so is still
                // shown.
                val errMessage = wrapper.info.toString()
                if (errMessage.isNotEmpty())
                    CommonUtils.showToast(App.app, errMessage)
            }
        }
    }

    /**获取金额**/
    fun getMoney() {
        launch(if (isActive) coroutineContext else view.coroutineContext) {
            val wrapper = userApi.getMoneyIncome()
            if (wrapper.success) {
                view.getMoneySuccess(wrapper.data!!)
            } else {
                val errMessage = wrapper.info.toString()
                if (errMessage.isNotEmpty())
                    CommonUtils.showToast(App.app, errMessage)
            }
        }
    }

    /**绑定微信**/
    fun bindWeChat(code:String) {
        // Unlike the two loaders above, this always launches in the presenter's own context.
        launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("weChatCode", code)
            val wrapper = userApi.bindWeChat(jsonObject)
            if (wrapper.success) {
                view.bindWeChatSuccess(wrapper.data!!)
            } else {
                val errMessage = wrapper.info.toString()
                if (errMessage.isNotEmpty())
                    CommonUtils.showToast(App.app, errMessage)
            }
        }
    }

    /**加载收藏数**/
    fun loadCollectCount() {
        launch {
            val jsonObject = JsonObject()
            jsonObject.addProperty("pageIndex", 1)
            jsonObject.addProperty("pageSize", Setting.PAGE_SIZE)
            // The user info must already be stored on App.app, or the !! throws here.
            val userId = App.app.userInfo!!.userId
            jsonObject.addProperty("userId", userId)
            val wrapper = storeApi.loadCollectionStoreList(jsonObject)
            // Only the total count is read from the first page; a null result leaves the view
            // unchanged and shows no toast.
            wrapper.data?.resultCount?.let { view.refreshCollectCount(it) }
        }
    }
}
