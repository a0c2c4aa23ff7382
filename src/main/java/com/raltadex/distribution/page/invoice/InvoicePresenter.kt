/*
 * Loads and deletes invoice titles for InvoiceActivity, each request running in a coroutine
 * launched on the presenter's context. On success the view receives a callback; on failure any
 * non-empty info text is shown as a toast. Either way the loading dialog is then dismissed if
 * showing, and closeDialog is called on the view.
 */
package com.raltadex.distribution.page.invoice

import com.raltadex.distribution.App
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class InvoicePresenter(mContext: CoroutineContext, view: InvoiceActivity) : BasePresenter<InvoiceActivity>(mContext, view) {

    private val dialogLoading by lazy { CommonUtils.dialogLoading(view) }

    /**
     * The view's deleteSuccess callback gets no arguments, so it is not told which refNo was
     * removed.
     */
    fun deleteInvoice(refNo: Long) {
        launch {
            val result = userApi.deleteInvoice(refNo)
            if (result.success) {
                view.deleteSuccess()
            } else {
                result.info.toString().let { if (it.isNotEmpty()) CommonUtils.showToast(App.app, it) }
            }
            if (dialogLoading.isShowing) dialogLoading.dismiss()
            view.closeDialog()
        }
    }

    fun getInvoice() {
        launch {
            val result = userApi.getInvoice()
            if (result.success) {
                view.getInvoiceSuccess(result.data!!.list!!)
            } else {
                result.info.toString().let { if (it.isNotEmpty()) CommonUtils.showToast(App.app, it) }
            }
            if (dialogLoading.isShowing) dialogLoading.dismiss()
            view.closeDialog()
        }
    }
}
