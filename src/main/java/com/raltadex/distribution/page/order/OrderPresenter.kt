/*
 * Drives an order screen. Each public method launches a coroutine in the presenter's context,
 * builds a JSON request, calls the order or user API, and then either passes the result to the
 * view or shows the server's info text as a toast. Order lists and supplier lists are paged
 * separately. Each has its own counter, which a fresh load resets and a successful load advances.
 * Every method except loadOrderCount ends by calling closeDialog, whether the call succeeded or
 * failed.
 */
package com.raltadex.distribution.page.order

import com.raltadex.distribution.App
import com.raltadex.distribution.api.OrderState
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class OrderPresenter(mContext: CoroutineContext, view: OrderFragment) :
    BasePresenter<OrderFragment>(mContext, view) {

    /**
     * Holds the next order page that loadMoreOrder will request. loadOrder and loadMoreOrder share
     * it for every state. For example, after a successful fresh load and two successful load-mores
     * it is 4.
     */
    private var pageIndex = 1
    fun loadOrder(orderState: OrderState) {
        // The counter is reset before launching, and a fresh load always requests page 1.
        pageIndex = 1
        launch {
            val param = JsonObject()
            param.addProperty("pageIndex", 1)
            param.addProperty("pageSize", Setting.PAGE_SIZE)
            // The ALL state leaves out the orderState field entirely, so the request carries no
            // filter. Every other state is sent as its serialized value.
            if (orderState !== OrderState.ALL) {
                param.addProperty("orderState", orderState.serialize())
            }
            val wrapper = orderApi.getOrderList(param)
            if (wrapper.success) {
                val data = wrapper.data!!
                view.refreshList(data.orderList)
                // Page 2 is next, also when two fresh loads overlap (start and resume). The page
                // counter advances only on success, so a failed load-more asks for the same page
                // again.
                pageIndex = 2
            } else {
                // loadError is called before any toast, and the toast appears only when the info
                // text is not empty.
                view.loadError()
                val info = wrapper.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    fun loadMoreOrder(orderState: OrderState) {
        launch {
            val param = JsonObject()
            // Reads the shared counter at launch time. If the fresh load failed, the counter is
            // still 1, so this request fetches page 1 and appends it through renderMoreList.
            param.addProperty("pageIndex", pageIndex)
            param.addProperty("pageSize", Setting.PAGE_SIZE)
            if (orderState !== OrderState.ALL) {
                param.addProperty("orderState", orderState.serialize())
            }
            val wrapper = orderApi.getOrderList(param)
            if (wrapper.success) {
                val data = wrapper.data!!
                view.renderMoreList(data.orderList)
                // Advances only after the page has been rendered. A failure leaves the counter
                // unchanged.
                pageIndex += 1
            } else {
                view.loadError()
                val info = wrapper.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    fun loadOrderConfirm(orderId: Long) {
        launch {
            val param = JsonObject()
            param.addProperty("id", orderId)
            val wrapper = orderApi.loadOrderConfirm(param)
            if (wrapper.success) {
                view.loadConfirmSuccess()
            } else {
                val info = wrapper.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    fun loadCancelOrder(orderId: Long) {
        launch {
            val param = JsonObject()
            param.addProperty("id", orderId)
            val wrapper = orderApi.loadCancelOrder(param)
            if (wrapper.success) {
                // Reports success through the same loadConfirmSuccess callback as order
                // confirmation, so the view reacts to cancel and confirm alike.
                view.loadConfirmSuccess()
            } else {
                val info = wrapper.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    /**
     * Supplier page counter, separate from the order counter. Only loadSupplier and
     * loadMoreSupplier read or change it.
     */
    private var pageSupplierIndex = 1
    fun loadSupplier() {
        // Unlike loadOrder, the request uses the counter value itself after the reset. The counter
        // is then incremented on success: it is reset to 1, page 1 is requested, and a success
        // makes it 2.
        pageSupplierIndex = 1
        launch {
            val param = JsonObject()
            param.addProperty("pageIndex", pageSupplierIndex)
            param.addProperty("pageSize", Setting.PAGE_SIZE)
            val wrapper = userApi.getUserSupplier(param)
            if (wrapper.success) {
                // The counter moves before the data is unwrapped and rendered, whereas the order
                // paths advance only after rendering.
                pageSupplierIndex += 1
                val data = wrapper.data!!
                view.refreshSupplierList(data.supplierList)
            } else {
                view.loadSupplierError()
                val info = wrapper.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    fun loadMoreSupplier() {
        launch {
            val param = JsonObject()
            param.addProperty("pageIndex", pageSupplierIndex)
            param.addProperty("pageSize", Setting.PAGE_SIZE)
            val wrapper = userApi.getUserSupplier(param)
            if (wrapper.success) {
                pageSupplierIndex += 1
                val data = wrapper.data!!
                view.renderSupplierMoreList(data.supplierList)
            } else {
                view.loadSupplierError()
                val info = wrapper.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
            view.closeDialog()
        }
    }

    fun loadOrderCount() {
        launch {
            // Sends no parameters and never calls closeDialog. On success, both the data and its
            // list are unwrapped with !! before rendering.
            val wrapper = orderApi.loadOrderCount()
            if (wrapper.success) {
                val data = wrapper.data!!
                view.renderOrderCount(data.list!!)
            } else {
                val info = wrapper.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
        }
    }

}
