/*
 * Fetches payment parameters for an order from orderApi in a coroutine and hands them to
 * WXPayEntryActivity. Both pay methods take the same path: on success the payload goes to the
 * view, otherwise any server message is shown as a toast. The view's dialog is closed in either
 * case.
 */
package com.raltadex.distribution.wxapi

import com.raltadex.distribution.App
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class WXPayEntryPresenter(mContext: CoroutineContext, view: WXPayEntryActivity) :
        BasePresenter<WXPayEntryActivity>(mContext, view) {

    fun wxPay(orderId: String, orderType: Int) {
        launch {
            val wrapper = orderApi.loadWxPay(orderId, orderType)
            if (wrapper.success) {
                view.payWSuccess(wrapper.data!!)
            } else {
                val msg = wrapper.info.toString()
                if (!msg.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
            }
            // Runs after both branches, so the dialog closes whether the request succeeded or
            // failed.
            view.closeDialog()
        }
    }


    fun zfbPay(orderId: String, orderType: Int) {
        launch {
            val wrapper = orderApi.loadZfbPay(orderId, orderType)
            if (wrapper.success) {
                // Only the payInfo string of the ZfbModel payload is forwarded, not the whole
                // model.
                view.payZSuccess(wrapper.data!!.payInfo)
            } else {
                val msg = wrapper.info.toString()
                if (!msg.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
            }
            view.closeDialog()
        }
    }
}
