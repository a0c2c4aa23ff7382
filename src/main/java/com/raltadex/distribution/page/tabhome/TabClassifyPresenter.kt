/*
 * Loads the second-level categories and the paged product list for one first-level category, and
 * passes each result to the fragment. Every request runs in a coroutine started with launch on
 * this presenter. On success the returned list goes to a view method. On failure a non-empty info
 * message is shown as a toast, and product requests also call view.loadError(). Refresh and
 * load-more share currentPage, so a refresh has to come before any load-more for the page numbers
 * to start at 1.
 */
package com.raltadex.distribution.page.tabhome

import com.raltadex.distribution.App
import com.raltadex.distribution.api.getProductParams
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * 分类
 * @param categoryAId 一级分类id
 */
class TabClassifyPresenter constructor(
    private val categoryAId: Long,
    mainContext: CoroutineContext, view: TabClassifyFragment
) : BasePresenter<TabClassifyFragment>(mainContext, view) {

    /**
     * Next page number to request. A refresh reads it and advances it by one; a load-more
     * advances it only once its page has arrived.
     */
    private var currentPage = 1

    /**
     * Uses the categoryAId passed in, not the one given to the constructor. If a successful
     * response has a null data or list, the !! throws inside the coroutine.
     */
    fun loadCategoryB(categoryAId: Long) {
        launch {
            val result = productApi.categoryB(categoryAId)
            if (result.success) {
                view.renderCategoryB(result.data!!.list!!)
            } else {
                val toast = result.info.toString()
                if (toast.isNotEmpty()) {
                    CommonUtils.showToast(App.app, toast)
                }
            }
        }
    }

    fun loadProductList(
        categoryBId: Long,
        sortState: SortState
    ) {
        // The reset plus the post-increment below send page 1 and leave currentPage at 2, so the
        // next loadMoreProductList asks for page 2.
        currentPage = 1
        val params = getProductParams(
            categoryAId = categoryAId, categoryBId = categoryBId,
            sort = sortState.serialize(), pageIndex = currentPage++
        )
        launch {
            val result = productApi.productList(params)
            if (result.success) {
                view.refreshList(result.data!!.list!!)
            } else {
                val toast = result.info.toString()
                if (toast.isNotEmpty()) {
                    CommonUtils.showToast(App.app, toast)
                }
                view.loadError()
            }
        }
    }

    /**
     * Advances currentPage before the request, like a refresh but without the reset. It hands the
     * list to the caller's callback instead of the view.
     */
    private fun retrieveData(
        categoryBId: Long,
        sortState: SortState,
        success: (List<ProductModel>) -> Unit
    ) {
        val params = getProductParams(
            categoryAId = categoryAId, categoryBId = categoryBId,
            sort = sortState.serialize(), pageIndex = currentPage++
        )
        launch {
            val result = productApi.productList(params)
            if (result.success) {
                success(result.data!!.list!!)
            } else {
                val toast = result.info.toString()
                if (toast.isNotEmpty()) {
                    CommonUtils.showToast(App.app, toast)
                }
                view.loadError()
            }
        }
    }

    fun loadMoreProductList(categoryBId: Long, sortState: SortState) {

        // The page advances only after a successful response, so a failed load-more asks for the
        // same page again.
        val params = getProductParams(
            categoryAId = categoryAId, categoryBId = categoryBId,
            sort = sortState.serialize(), pageIndex = currentPage
        )
        launch {
            val result = productApi.productList(params)
            if (result.success) {
                currentPage++
                view.renderMoreList(result.data!!.list!!)
            } else {
                val toast = result.info.toString()
                if (toast.isNotEmpty()) {
                    CommonUtils.showToast(App.app, toast)
                }
                view.loadError()
            }
        }
    }
}
