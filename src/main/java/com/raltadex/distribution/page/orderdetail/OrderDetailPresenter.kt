/*
 * Runs order-detail requests for an OrderDetailActivity inside coroutines started with launch,
 * then reports the outcome back to that view. Each method sends one orderApi call and passes a
 * success to a view callback. On failure it shows the response's info as a toast on App.app when
 * that text is non-empty. After either branch it calls closeDialog on the view.
 */
package com.raltadex.distribution.page.orderdetail

import com.raltadex.distribution.App
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class OrderDetailPresenter(mContext: CoroutineContext,view: OrderDetailActivity) : BasePresenter<OrderDetailActivity>(
    mContext,view
) {
    fun loadOrderDetail(orderId:Long){
        launch {
            val ret=orderApi.getOrderDetail(orderId)
            if (ret.success){
                // A successful detail response must carry data; a null here throws before
                // closeDialog is reached.
                view.loadSuccess(ret.data!!)
            }else{
                ret.info.toString().let {
                    if (it.isNotEmpty()) CommonUtils.showToast(App.app, it)
                }
            }
            view.closeDialog()
        }
    }

    fun loadOrderConfirm(orderId:Long){
        launch {
            // The request body is a JSON object holding only the order id, e.g. {"id":42}.
            val jsonObj=JsonObject().apply {
                addProperty("id",orderId)
            }
            val ret=orderApi.loadOrderConfirm(jsonObj)
            if (ret.success){
                view.loadConfirmSuccess()
            }else{
                ret.info.toString().let {
                    if (it.isNotEmpty()) CommonUtils.showToast(App.app, it)
                }
            }
            view.closeDialog()
        }
    }

    fun loadCancelOrder(orderId: Long){
        launch {
            val jsonObj=JsonObject().apply {
                addProperty("id",orderId)
            }
            val ret=orderApi.loadCancelOrder(jsonObj)
            if (ret.success){
                // Cancelling reuses the confirm success callback, so the view reacts the same way
                // to both.
                view.loadConfirmSuccess()
            }else{
                ret.info.toString().let {
                    if (it.isNotEmpty()) CommonUtils.showToast(App.app, it)
                }
            }
            view.closeDialog()
        }
    }

}
