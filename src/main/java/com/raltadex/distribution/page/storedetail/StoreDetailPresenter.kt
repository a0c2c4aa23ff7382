/*
 * Fetches the data for a store's detail page and forwards each result to the activity. Each public
 * method launches its own coroutine in the presenter's context, so the calls are independent and
 * may finish in any order. The new-shelf and sell-well lists share one request body that differs
 * only in the label type. The category list, store info and collection toggle use separate
 * endpoints keyed by the same store id. On failure each method only toasts a non-empty server
 * message and makes no view callback, so the view keeps whatever it showed before.
 */
package com.raltadex.distribution.page.storedetail

import com.raltadex.distribution.App
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.google.gson.JsonObject
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class StoreDetailPresenter(
    private val storeId: Long,
    mContext: CoroutineContext,
    view: StoreDetailActivity
) : BasePresenter<StoreDetailActivity>(mContext, view) {

    fun loadNewShelfProduct() {
        launch {
            val wrapper = storeApi.labelProducts(askLabelProductsBody(StoreProduct.NEW_SHELF_TYPE))
            when(wrapper.success) {
                true -> {
                    val list = wrapper.data!!.list!!
                    view.refreshNewShelf(list)
                }
                false -> {
                    wrapper.info.toString().takeIf { it.isNotEmpty() }?.also {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }

    fun loadSellWellProduct() {
        launch {
            val wrapper = storeApi.labelProducts(askLabelProductsBody(StoreProduct.SELL_WELL_TYPE))
            when(wrapper.success) {
                true -> {
                    val list = wrapper.data!!.list!!
                    view.refreshSellWell(list)
                }

                false -> {
                    wrapper.info.toString().takeIf { it.isNotEmpty() }?.also {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }

    /**
     * Builds the label-products query for this store. labelType picks the list, for example
     * StoreProduct.NEW_SHELF_TYPE for new-shelf items.
     */
    private fun askLabelProductsBody(labelType: Int): JsonObject {
        return JsonObject().also {
            // No page counter is kept in this class, so every call requests page 1 again, sized by
            // Setting.PAGE_SIZE.
            it.addProperty("pageIndex", 1)
            it.addProperty("pageSize", Setting.PAGE_SIZE)
            it.addProperty("shopId", storeId)
            it.addProperty("upLable", labelType)
        }
    }

    fun loadStoreCategory() {
        launch {
            val wrapper = storeApi.loadStoreCategory(storeId)
            when(wrapper.success) {
                true -> {
                    // Here the payload itself is the category list, whereas the label calls unwrap
                    // a nested list field.
                    val list = wrapper.data!!
                    view.renderCategory(list)
                }

                false -> {
                    wrapper.info.toString().takeIf { it.isNotEmpty() }?.also {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }

    fun loadStoreInfo() {
        launch {
            val wrapper = storeApi.loadStoreInfo(storeId)
            when(wrapper.success) {
                true -> {
                    val storeInfo = wrapper.data!!
                    view.renderStoreInfo(storeInfo)
                }

                false -> {
                    wrapper.info.toString().takeIf { it.isNotEmpty() }?.also {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }

    /**
     * collectionStatus is sent as given, and on success the view is told only that the call
     * succeeded, not which status was applied.
     */
    fun storeCollection(collectionStatus: Int) {
        launch {
            val body = JsonObject().also {
                it.addProperty("shopId", storeId)
                it.addProperty("collectionStatus", collectionStatus)
            }
            val wrapper = storeApi.storeCollection(body)
            when(wrapper.success) {
                true -> {
                    view.collectionSuccess()
                }

                false -> {
                    wrapper.info.toString().takeIf { it.isNotEmpty() }?.also {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }
}
