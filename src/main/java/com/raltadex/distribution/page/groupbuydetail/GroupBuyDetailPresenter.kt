/*
 * Loads the data for a group-buy product detail screen and hands each result to the view. Each
 * public method starts its own coroutine with launch, calls one or two API methods, and on success
 * passes the payload to a matching render method on the activity. On failure it shows the
 * response's info as a toast unless that text is empty. The methods share only productId and view,
 * so they can be called in any order.
 */
package com.raltadex.distribution.page.groupbuydetail

import com.raltadex.distribution.App
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

/**
 * productId is fixed at construction and used by every loader except queryFreight, which takes its
 * own id.
 */
class GroupBuyDetailPresenter(val productId: Long, mainContext: CoroutineContext, view: GroupBuyDetailActivity) :
    BasePresenter<GroupBuyDetailActivity>(mainContext, view) {


    fun loadGroupBuyInfo() {
        launch {
            var resultWrapper = productApi.loadGroupBuyInfo(productId)

            if (resultWrapper.success) {
                view.renderGroupBuyInfo(resultWrapper.data!!)
            } else {
                // info is turned into text with toString, so only an empty string suppresses the
                // toast.
                val message = resultWrapper.info.toString()
                if (message.isNotEmpty())
                    CommonUtils.showToast(App.app, message)
            }
        }
    }

    fun loadUserAddress() {
        launch {
            var resultWrapper = userApi.loadAddress()

            if (resultWrapper.success) {
                // Unlike the other loaders, a successful response without data reaches the view as
                // a null list instead of going through a non-null assertion.
                view.renderAddress(resultWrapper.data?.list)
            } else {
                val message = resultWrapper.info.toString()
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
            }
        }
    }

    fun loadProductProperties() {
        launch {
            var resultWrapper = productApi.loadProductSpec(productId)

            if (resultWrapper.success) {
                view.renderProductProperties(resultWrapper.data!!.properties)
            } else {
                val message = resultWrapper.info.toString()
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
            }
        }
    }

    fun loadProductImage() {
        launch {
            var resultWrapper = productApi.loadProductBanner(productId)
            // Both requests run one after the other in this coroutine, so the banner renders only
            // after the detail-image call returns. Each result is checked on its own, and two
            // failures show two toasts.
            var resultWrapperDetailImg = productApi.loadProductDetailImg(productId)

            if (resultWrapper.success) {
                view.renderProductBanner(resultWrapper.data!!.list!!)
            } else {
                val message = resultWrapper.info.toString()
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
            }

            if (resultWrapperDetailImg.success) {
                view.renderProductDetailImg(resultWrapperDetailImg.data!!)
            } else {
                val message = resultWrapperDetailImg.info.toString()
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
            }
        }
    }

    fun loadProductUpperLabels() {
        launch {
            val resultWrapper = productApi.loadProductUpperLabels(productId)
            if (resultWrapper.success) {
                view.renderProductLabel(resultWrapper.data!!)
            } else {
                val message = resultWrapper.info.toString()
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
            }
        }
    }

    /**
     * The productId parameter shadows the presenter's property, so the freight is computed for the
     * id passed here.
     */
    fun queryFreight(province: String, productId: Long, productCount: Int, freightId: Long) {
        launch {
            // The argument order differs from this method's parameters: the count comes before the
            // freight id, and the product id is last.
            val resultWrapper = orderApi.queryFreight(province, productCount, freightId, productId)
            if (resultWrapper.success) {
                view.renderFreight(resultWrapper.data!!.freight)
            } else {
                val message = resultWrapper.info.toString()
                if (message.isNotEmpty()) {
                    CommonUtils.showToast(App.app, message)
                }
            }
        }
    }
}
