/*
 * Loads selectable category items and saves the user's checked choices, each call running as a
 * coroutine launched in the presenter's context. loadCategoryA fetches the items and hands them to
 * the view. loadHobby sends the checked items to the user-edit endpoint, then rewrites the cached
 * user's hobby list and stores it. Both methods toast a non-empty failure message and close the
 * view's dialog after either outcome.
 */
package com.raltadex.distribution.page.hobby

import com.raltadex.distribution.App
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.tabhome.CategoryAModel
import com.raltadex.distribution.page.user.HobbyModel
import com.raltadex.distribution.page.user.UserInfoModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class HobbyPresenter(mContext: CoroutineContext, view: HobbyActivity) : BasePresenter<HobbyActivity>(mContext, view) {
    /**
     * Read once on first use, so a later change to App.app.userInfo is not seen here.
     */
    private val user: UserInfoModel? by lazy { App.app.userInfo }
    fun loadCategoryA() {
        launch {
            val wrapper = productApi.categoryA()
            if (wrapper.success) {
                val list = wrapper.data!!.list!!
                view.loadCategoryASuccess(list)
            } else {
                val msg = wrapper.info.toString()
                if (msg.isNotEmpty())
                    CommonUtils.showToast(App.app, msg)
            }
            view.closeDialog()
        }
    }

    fun loadHobby(list: List<CategoryAModel>) {
        launch {
            val param = JsonObject()
            val array = JsonArray()
            // Only items with check set are sent; an empty selection still sends an empty "list"
            // array.
            list.filter { it.check }.forEach {
                array.add(JsonObject().apply {
                    addProperty("interestId", it.id)
                    addProperty("interestName", it.name)
                })
            }
            param.add("list", array)
            val wrapper = userApi.editUser(param)
            if (wrapper.success) {
               // The cache is rewritten only after the server accepts; if the user or hobbyList is
               // null this step is skipped, yet success is still reported to the view.
               user?.hobbyList?.let { hobbyList ->
                   hobbyList.clear()
                   list.filter { it.check }.forEach {
                       it.run {
                           hobbyList.add(HobbyModel(id, name))
                       }
                   }
                   // Stores the same object whose list was just edited in place.
                   App.app.updateUserInfo(user!!)
               }
                view.loadHobbySuccess()
            } else {
                val msg = wrapper.info.toString()
                if (msg.isNotEmpty())
                    CommonUtils.showToast(App.app, msg)
            }
            view.closeDialog()
        }
    }
}
