/*
 * Fetches store search results page by page for SearchStoreListActivity, filtered by shop name.
 * refreshData resets paging to the first page and replaces the list, while loadMoreData requests
 * the next page and appends it. Both share currentPage, which advances only after a successful
 * reply, so a failed load retries the same page.
 */
package com.raltadex.distribution.page.searchstore

import com.raltadex.distribution.App
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.allstorelist.StoreModel
import com.google.gson.JsonObject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class SearchStoreListPresenter(
    private val searchContent: String,
    coroutine: CoroutineContext,
    view: SearchStoreListActivity
) : BasePresenter<SearchStoreListActivity>(coroutine, view) {
    /**
     * The 1-based index of the page the next request asks for.
     */
    private var currentPage = 1

    fun refreshData() {
        currentPage = 1
        retrieveData { view.refreshList(it) }
    }

    fun loadMoreData() {
        retrieveData { view.renderMoreList(it) }
    }

    private fun retrieveData(success: (List<StoreModel>) -> Unit) {
        launch {
            val map = JsonObject().apply {
                addProperty("pageIndex", currentPage)
                // The activity's size check, which decides when paging ends, uses the same size.
                addProperty("pageSize", Setting.PAGE_SIZE)
                addProperty("shopName", searchContent)
            }
            // Runs inside the presenter's coroutine started by launch, so the request does not
            // block the caller.
            val ret = storeApi.loadStoreList(map)
            if (ret.success) {
                // The counter advances before results are delivered. After a refresh of page 1 it
                // is 2, so the following loadMoreData asks for page 2.
                currentPage++
                success(ret.data!!.list!!)
            } else {
                val msg = ret.info.toString()
                // The server message is shown as a toast only when non-empty. Either way, the view
                // is told the load failed.
                if (!msg.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
                view.loadError()
            }
        }
    }
}
