/*
 * Loads paged product lists from productApi and pushes them into ProductListActivity. The main
 * list and the recommended list share one currentPage counter. loadProduct and
 * loadRecommendProduct reset it to 1, and every successful fetch increments it, so a loadMore call
 * continues from the last page fetched. The request JSON comes from getProductParams, and
 * askProductParams fills only the filter argument that matches the current mode. Each request runs
 * in a coroutine launched on the presenter. On failure a non-empty info message is toasted and
 * view.loadError is called.
 */
package com.raltadex.distribution.page.productlist

import com.raltadex.distribution.App
import com.raltadex.distribution.api.getProductParams
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.page.tabhome.SortState
import com.google.gson.JsonObject
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class ProductListPresenter(
    private val mode: Int,//0:categoryid,1:content,2:brandId,3:shopId,4:activityid,5:affectid,6:shelfid
    private val content: String,
    private val id: Long,
    private val shelfLabel: Int,
    mainContext: CoroutineContext,
    view: ProductListActivity
) : BasePresenter<ProductListActivity>(mainContext, view) {
    /**
     * Page index for the next request. After a successful first load it is 2, so the following
     * loadMore call asks for page 2.
     */
    private var currentPage: Int = 1

 /**
  * Starts the main list from page 1 with the given sort and replaces the list shown through
  * refreshList.
  */
 fun loadProduct(sortState: SortState) {
        currentPage = 1
        val pageIndex = currentPage
        val json = askProductParams(sortState)
        json.addProperty("pageIndex", pageIndex)
        launch {
            val result = productApi.productList(json)
            if (result.success) {
                val list = result.data!!.list!!
                // The page advances even on an empty result, before mode 1 resets it for the
                // recommended list.
                currentPage++
                if (list.isEmpty()) {
                    // an empty search result falls back to recommended products
                    if (mode == ProductListActivity.SEARCH_MODE) {
                        view.showSearchEmpty()
                        loadRecommendProduct()
                    }
                } else {
                    view.refreshList(list)
                }
            } else {
                // The toast appears only when the message text is non-empty, but loadError is
                // called either way.
                val info=result.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
                view.loadError()
            }
        }
    }

    /**
     * Ignores mode and sort and sends a fixed argument set. loadMoreRecommendProduct sends the
     * same set, so its pages continue this query.
     */
    private fun loadRecommendProduct() {
        currentPage = 1
        val pageIndex = currentPage
        val json = getProductParams(null,null, "", null, 0L, "", "1", null, 0, Setting.PAGE_SIZE,true,null,null,null)
        json.addProperty("pageIndex", pageIndex)
        launch {
            val result = productApi.productList(json)
            if (result.success) {
                val list = result.data!!.list!!
                // The view gets the list before currentPage is incremented to 2.
                view.refreshRecommendList(list)
                currentPage++
            } else {
                val info=result.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
                view.loadError()
            }
        }
    }

    /**
     * Does not reset currentPage, so it continues from wherever the last successful recommended or
     * main fetch left the counter.
     */
    fun loadMoreRecommendProduct() {
        val pageIndex = currentPage
        val json = getProductParams(null,null, "", null, 0L, "", "1", null, 0, Setting.PAGE_SIZE,true,null,null,null)
        json.addProperty("pageIndex", pageIndex)
        launch {
            val result = productApi.productList(json)
            if (result.success) {
                val list = result.data!!.list!!
                view.renderMoreRecommendList(list)
                currentPage++
            } else {
                val info=result.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
                view.loadError()
            }
        }
    }

    /**
     * Builds the same mode-based query as loadProduct with the sort passed in and adds rows
     * through renderMoreList. A failed request leaves currentPage unchanged, so calling it again
     * asks for the same page.
     */
    fun loadMoreProduct(sort: SortState) {
        val pageIndex = currentPage
        val json = askProductParams(sort)
        json.addProperty("pageIndex", pageIndex)
        launch {
            val result = productApi.productList(json)
            if (result.success) {
                val list = result.data!!.list!!
                view.renderMoreList(list)
                currentPage++
            } else {
                val info=result.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
                view.loadError()
            }
        }
    }

    /**
     * Each mode puts id or content into its own argument slot and leaves the other slots null or
     * empty. In SEARCH_MODE, content goes to the sixth argument and id is not sent. In STORE_MODE,
     * both id and shelfLabel are sent. In CATEGORY_PRIVILEGE_MODE, id is sent together with the
     * string "1".
     */
    private fun askProductParams(sortState: SortState): JsonObject {
        return getProductParams(
            if (mode == ProductListActivity.CATEGORY_PRIVILEGE_MODE) id else null,
            null,
            if (mode == ProductListActivity.LABEL_MODE) content else "",
            if (mode == ProductListActivity.VIP_MODE) id else null,
            sortState.serialize(),
            if (mode == ProductListActivity.SEARCH_MODE) content else "",
            "",
            if (mode == ProductListActivity.FEATURE_MODE) id else null,
            0,
            Setting.PAGE_SIZE,
            false,
            if (mode == ProductListActivity.CATEGORY_PRIVILEGE_MODE) "1" else null,
            if (mode == ProductListActivity.STORE_MODE) id else null,
            if (mode == ProductListActivity.STORE_MODE) shelfLabel else null,
            if (mode == ProductListActivity.SUPPLIER_MODE) id else null
        )
    }

    /**
     * Runs the same fetch, success, increment steps as the methods above, but hands the list to
     * the given callback. It writes pageIndex into the caller's JSON object, so the object is
     * changed by the call.
     */
    private fun retrieveData(pageIndex: Int, json: JsonObject, success: (List<ProductModel>) -> Unit) {
        json.addProperty("pageIndex", pageIndex)
        launch {
            val result = productApi.productList(json)
            if (result.success) {
                val list = result.data!!.list!!
                success(list)
                currentPage++
            } else {
                val info=result.info.toString()
                if (info.isNotEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
                view.loadError()
            }
        }
    }

}
