/*
 * Fetches the user's suppliers page by page from userApi in coroutines launched through
 * BasePresenter, and passes each page to SupplierActivity. loadSupplier restarts from page 1 and
 * replaces the list, while loadMoreSupplier requests the stored page and appends it. Both share
 * pageIndex, which moves forward only after a successful response, so a failed load asks for the
 * same page again next time.
 */
package com.raltadex.distribution.page.supplier

import com.raltadex.distribution.App
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class SupplierPresenter(mContext: CoroutineContext,  view: SupplierActivity) : BasePresenter<SupplierActivity>(mContext, view) {

    private var pageIndex = 1

    fun loadSupplier() {
        // Reset first so a refresh asks for page 1: after two pages pageIndex is 3, and refreshing
        // sends 1, then leaves it at 2.
        pageIndex = 1
        launch {
            val r = userApi.getUserSupplier(
                JsonObject().apply {
                    addProperty("pageIndex", pageIndex)
                    addProperty("pageSize", Setting.PAGE_SIZE)
                }
            )
            if (r.success) {
                pageIndex++
                r.data!!.supplierList.let { view.refreshList(it) }
            } else {
                view.loadError()
                val message = r.info.toString()
                // No toast is shown when info turns into an empty string.
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
            }
            // Reached on both branches, so the dialog closes after success or failure.
            view.closeDialog()
        }
    }

    fun loadMoreSupplier() {
        launch {
            val r = userApi.getUserSupplier(
                JsonObject().apply {
                    addProperty("pageIndex", pageIndex)
                    addProperty("pageSize", Setting.PAGE_SIZE)
                }
            )
            if (r.success) {
                pageIndex++
                r.data!!.supplierList.let { view.renderMoreList(it) }
            } else {
                view.loadError()
                val message = r.info.toString()
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
            }
            view.closeDialog()
        }
    }
}
