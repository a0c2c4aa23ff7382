/*
 * Runs the guide screen's two background requests: fetching the top-level categories and saving
 * the checked ones as the user's interests. Each request is launched on the presenter's coroutine
 * context. On success the result goes back to the GuideActivity view. On failure the server's info
 * text is shown as a toast if it is non-empty. Either way, view.closeDialog() runs last. Saving
 * interests makes two calls in order: editUser, then getUserInfo, so App's cached user is
 * refreshed before the view hears of success.
 */
package com.raltadex.distribution.page.guide

import com.raltadex.distribution.App
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.tabhome.CategoryAModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

/**
 * 登陆之后的引导界面，加载默认的加载爱好
 */
class GuidePresenter(private val mContext: CoroutineContext, view: GuideActivity) :
    BasePresenter<GuideActivity>(mContext, view) {

    fun loadCategoryA() {
        launch {
            val result = productApi.categoryA()
            if (result.success) {
                // On success both data and its list must be non-null; the !! assertions throw
                // otherwise.
                view.loadCategoryASuccess(result.data!!.list!!)
            } else {
                val info = result.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            // Runs after either branch, so the loading dialog is dismissed whether or not the
            // request succeeded.
            view.closeDialog()
        }
    }

    fun loadHobby(list: List<CategoryAModel>) {
        launch {
            val json = JsonObject()
            val array = JsonArray()
            // Only checked models are sent, giving a body like
            // {"list":[{"interestId":3,"interestName":"..."}]}; with none checked the list is an
            // empty array.
            for (model in list.filter { m -> m.check }) {
                val item = JsonObject()
                item.addProperty("interestId", model.id)
                item.addProperty("interestName", model.name)
                array.add(item)
            }
            json.add("list", array)
            val result = userApi.editUser(json)

            val error: String
            if (result.success) {
                // The user is refetched after a successful edit so App holds the new interests
                // before the view is notified.
                val info = userApi.getUserInfo()
                if (info.success) {
                    App.app.updateUserInfo(info.data!!)
                    view.loadHobbySuccess()
                } else {
                    error = info.info.toString()
                    if (error.isNotEmpty()) {
                        CommonUtils.showToast(App.app, error)
                    }
                }
            } else {
                error = result.info.toString()
                if (error.isNotEmpty()) {
                    CommonUtils.showToast(App.app, error)
                }
            }
            view.closeDialog()
        }
    }
}
