/*
 * Fetches the industrial belt list one page at a time from productApi and passes the results to
 * the activity. loadIndustrialList starts again from page 1 and replaces the list, and
 * loadMoreIndustrialList appends the next page. Both share pageIndex and close the dialog after
 * success or error.
 */
package com.raltadex.distribution.page.industrialbeltlist

import com.raltadex.distribution.App
import com.raltadex.distribution.api.RetWrapper
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class IndustrialBeltPresenter(
    mainContext: CoroutineContext,
    view: IndustrialBeltActivity
) : BasePresenter<IndustrialBeltActivity>(mainContext, view) {

    /**
     * Next page to request; it advances only after a successful response, so a page that failed is
     * requested again on the next call.
     */
    private var pageIndex = 1

    fun loadIndustrialList() {
        // Reset before launching, so a refresh asks for page 1 and, on success, leaves pageIndex
        // at 2 for the next load-more.
        pageIndex = 1
        launch {
            val obj = JsonObject()
            obj.addProperty("pageIndex", pageIndex) //页码数（默认1）
            obj.addProperty("pageSize", Setting.PAGE_SIZE) //每页显示的数据条目
            val wrapper: RetWrapper<IndustrialModel> = productApi.loadIndustrialList(obj)
            if (wrapper.success) {
                pageIndex++
                view.refreshList(wrapper.data!!.list)
            } else {
                view.loadError()
                val msg = wrapper.info.toString()
                if (msg.isNotEmpty()) CommonUtils.showToast(App.app, msg)
            }
            view.closeDialog()
        }
    }

    /**
     * Uses pageIndex as the last success left it, e.g. page 3 after a refresh and one load-more,
     * and appends the result through renderMoreList.
     */
    fun loadMoreIndustrialList() {
        launch {
            val obj = JsonObject()
            obj.addProperty("pageIndex", pageIndex) //页数
            obj.addProperty("pageSize", Setting.PAGE_SIZE) //每页显示的数据条目
            val wrapper: RetWrapper<IndustrialModel> = productApi.loadIndustrialList(obj)
            if (wrapper.success) {
                pageIndex++
                view.renderMoreList(wrapper.data!!.list)
            } else {
                view.loadError()
                val msg = wrapper.info.toString()
                if (msg.isNotEmpty()) CommonUtils.showToast(App.app, msg)
            }
            view.closeDialog()
        }
    }

}
