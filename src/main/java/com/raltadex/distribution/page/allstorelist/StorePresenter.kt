/*
 * Fetches one industry's stores page by page from storeApi and hands them to StoreFragment, with
 * each request run in a coroutine started by launch. refreshData and loadMoreData differ only in
 * the starting page and in which view method gets the list. Both go through retrieveData, which
 * reads and advances the shared currentPage. On a failed response it toasts the info text when
 * that text is not empty, and calls loadError instead of the callback.
 */
package com.raltadex.distribution.page.allstorelist

import com.raltadex.distribution.App
import com.raltadex.distribution.api.PageModel
import com.raltadex.distribution.api.RetWrapper
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class StorePresenter(private val industryId: Long, mContext: CoroutineContext, view: StoreFragment) :
    BasePresenter<StoreFragment>(mContext, view) {

    /**
     * Next page index to request, starting at 1; refreshData resets it, so a refresh followed by a
     * load-more asks for page 1 and then page 2.
     */
    private var currentPage = 1

    fun refreshData() {
        currentPage = 1
        retrieveData { list ->
            view.refreshList(list)
        }
    }

    fun loadMoreData() {
        retrieveData { list ->
            view.renderMoreList(list)
        }
    }

    private fun retrieveData(success: (list: List<StoreModel>) -> Unit) {
        launch {
            val map = JsonObject().apply {
                addProperty("industryId", industryId)
                addProperty("pageIndex", currentPage)
                addProperty("pageSize", Setting.PAGE_SIZE)
            }
            val wrapper = storeApi.industryStores(map)
            if (wrapper.success) {
                // Advanced only on success, so a failed load asks for the same page again.
                currentPage++
                success(wrapper.data!!.list!!)
            } else {
                val message = wrapper.info.toString()
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
                view.loadError()
            }
        }

    }
}
