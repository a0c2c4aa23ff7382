/*
 * Fetches the paged income list for EarningActivity in coroutines launched on the presenter's
 * scope. loadEarning restarts at page 1 and replaces the list, while loadMoreEarning requests the
 * page held in pageIndex and appends it. Both share pageIndex, which advances only after a
 * successful response, so a failed page is requested again on the next call.
 */
package com.raltadex.distribution.page.earning

import com.raltadex.distribution.App
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class EarningPresenter(
        mContext: CoroutineContext,
        view: EarningActivity) : BasePresenter<EarningActivity>(mContext, view) {

    /**
     * Next page to request; it starts at 1 and is reset by loadEarning.
     */
    private var pageIndex: Int = 1

    fun loadEarning() {
        // Reset before launching, so a refresh always asks for page 1 even after more pages were
        // loaded.
        pageIndex = 1
        launch {
            val param = JsonObject().apply {
                addProperty("pageIndex", pageIndex)
                addProperty("pageSize", Setting.PAGE_SIZE)
            }
            userApi.incomeList(param).apply {
                if (this.success) {
                    view.refreshList(this.data!!.earningList)
                    // After page 1 succeeds this becomes 2, the page loadMoreEarning asks for
                    // next.
                    ++pageIndex
                } else {
                    view.loadError()
                    val text = info.toString()
                    if (text.isNotEmpty()) {
                        CommonUtils.showToast(App.app, text)
                    }
                }
            }
            view.closeDialog()
        }
    }

    fun loadMoreEarning() {
        launch {
            val param = JsonObject().apply {
                addProperty("pageIndex", pageIndex)
                addProperty("pageSize", Setting.PAGE_SIZE)
            }
            userApi.incomeList(param).apply {
                if (this.success) {
                    view.renderMoreList(this.data!!.earningList)
                    ++pageIndex
                } else {
                    view.loadError()
                    val text = info.toString()
                    if (text.isNotEmpty()) {
                        CommonUtils.showToast(App.app, text)
                    }
                }
            }
            // Reached on success and failure alike, so the loading dialog closes either way.
            view.closeDialog()
        }
    }
}
