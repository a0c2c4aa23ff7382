/*
 * Loads paged group-buy lists, either the started or not-started set as chosen by isStart, and
 * hands them to the fragment view. refreshData resets to page 1 and replaces the list, while
 * loadMoreData requests currPage and appends. Both stamp every item with the fetch time before
 * rendering. retrieveData runs the request in a coroutine and reports failures to the view.
 */
package com.raltadex.distribution.page.groupbuylist

import com.raltadex.distribution.App
import com.raltadex.distribution.api.getGroupBuyListParams
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.showToast
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class GroupBuyListFragmentPresenter(val isStart: Boolean, mainContext: CoroutineContext, view: GroupBuyListFragment) : BasePresenter<GroupBuyListFragment>(mainContext, view) {
    /**
     * This is the next page to request. It only advances after a full page, so after a short page,
     * load-more asks for the same page again.
     */
    var currPage = 1

    fun refreshData() {
        currPage = 1
        val json = getGroupBuyListParams(isStart = isStart, pageIndex = currPage)
        retrieveData(json) {
            val currentTime = System.currentTimeMillis()
            // Every item in one response gets the same timestamp, taken after the response
            // arrives.
            it.forEach { m -> m.tempTime = currentTime }
            view.refreshList(it)
        }
    }

    fun loadMoreData() {
        val json = getGroupBuyListParams(isStart = isStart, pageIndex = currPage)
        retrieveData(json) {
            val currentTime = System.currentTimeMillis()
            it.forEach { m -> m.tempTime = currentTime }
            view.renderMoreList(it)
        }
    }

    // A full page (10 items) means another page may follow, so advance the page counter.
    private inline fun retrieveData(json: JsonObject, crossinline success: (List<GroupBuyModel>) -> Unit) {
        launch {
            val wrapper = productApi.loadGroupBuyList(json)
            if (wrapper.success) {
                val list = wrapper.data!!.list!!
                if (list.size >= Setting.PAGE_SIZE) currPage++
                success(list)
            } else {
                view.loadError()
                val info = wrapper.info.toString()
                if (!info.isNullOrEmpty()) App.app.showToast(info)
            }
        }
    }
}
