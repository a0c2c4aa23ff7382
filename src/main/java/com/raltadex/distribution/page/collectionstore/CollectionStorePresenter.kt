/*
 * Fetches the current user's collected stores page by page through storeApi and hands each page to
 * CollectionStoreActivity. refreshList resets the page counter to 1 and replaces the shown list,
 * while loadMoreData appends to it. Both go through retrieveData, which builds the JSON request
 * from currentPage, Setting.PAGE_SIZE and the logged-in user id. The counter advances only after a
 * successful response, so a failed request asks for the same page again next time.
 */
package com.raltadex.distribution.page.collectionstore

import com.raltadex.distribution.App
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.allstorelist.StoreModel

import com.google.gson.JsonObject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class CollectionStorePresenter(mContext: CoroutineContext, view: CollectionStoreActivity) : BasePresenter<CollectionStoreActivity>(mContext, view) {

    private var currentPage: Int = 10

    fun refreshList() {
        currentPage = 1
        retrieveData {
            view.refreshList(it)
        }
    }

    fun loadMoreData() {
        retrieveData {
            view.renderMoreList(it)
        }
    }

    private fun retrieveData(success: ((List<StoreModel>) -> Unit)) {
        launch {
            val jsonObj = JsonObject()
            jsonObj.addProperty("pageIndex", currentPage)
            jsonObj.addProperty("pageSize", Setting.PAGE_SIZE)
            jsonObj.addProperty("userId", App.app.userInfo!!.userId)
            val apiWrapper = storeApi.loadCollectionStoreList(jsonObj)
            if (apiWrapper.success) {
                currentPage++
                val pageModel = apiWrapper.data!!
                val list = pageModel.list!!
                success(list)
            } else {
                // On failure the server message is toasted only when it is non-empty, but
                // view.loadError runs either way.
                val errorMsg = apiWrapper.info.toString()
                if (errorMsg.isNotEmpty()) {
                    CommonUtils.showToast(App.app, errorMsg)
                }
                view.loadError()
            }
        }
    }
}
