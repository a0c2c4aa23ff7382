/*
 * Forwards address actions from AddressActivity to userApi: each method launches a coroutine,
 * awaits the call, then either passes the result to a matching view callback or shows a toast with
 * the response's info text.
 */
package com.raltadex.distribution.page.address

import com.raltadex.distribution.App
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class AddressPresenter(mContext: CoroutineContext, view: AddressActivity) :
    BasePresenter<AddressActivity>(mContext, view) {

    //获取地址列表
    fun getAddress() {
        launch {
            val result = userApi.loadAddress()
            if (result.success) {
                // Both data and its list are asserted non-null, so a successful response without
                // them throws instead of reaching the view.
                view.getAddressSuccess(result.data!!.list!!)
            } else {
                val info = result.info.toString()
                if (!info.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            // Runs after both the success and failure branches, so the dialog is dismissed
            // whatever the result, unless an earlier line threw.
            view.closeDialog()
        }
    }

    //设为默认
    fun defaultAddress(refNo: Long) {
        launch {
            val params = JsonObject()
            // The id goes in a JSON body here, whereas deleteAddress passes refNo directly to the
            // API call.
            params.addProperty("refNo", refNo)
            val result = userApi.postDefault(params)
            if (result.success) {
                view.defaultSuccess()
            } else {
                val info = result.info.toString()
                if (!info.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    //删除地址
    fun deleteAddress(refNo: Long) {
        launch {
            val result = userApi.deleteAddress(refNo)
            if (result.success) {
                view.deleteAddress()
            } else {
                val info = result.info.toString()
                if (!info.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }
}
