/*
 * Loads a store's products for one category, page by page, and hands them to the fragment. Both
 * public methods go through retrieveData. It fetches one page using the store id, the optional
 * category and the serialized sort state. The two methods differ only in resetting the page
 * counter and in which view method gets the list. A failed request shows the server message and
 * calls loadError.
 */
package com.raltadex.distribution.page.storedetail

import com.raltadex.distribution.App
import com.raltadex.distribution.api.getProductParams
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.page.tabhome.StoreSortState
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class StoreCategoryPresenter(
    private val categoryId: Long,
    private val storeId: Long,
    mContext: CoroutineContext,
    view: StoreCategoryFragment
) : BasePresenter<StoreCategoryFragment>(mContext, view) {

    /**
     * This is the next page to request. It starts at 1 and is shared by refresh and load-more.
     */
    private var currentPage: Int = 1

    fun refreshData(storeSortState: StoreSortState) {
        // The reset comes before the fetch, so a refresh always asks for the first page, however
        // far load-more had got.
        currentPage = 1
        retrieveData(storeSortState) { view.refreshList(it) }
    }

    fun loadMoreData(storeSortState: StoreSortState) {
        retrieveData(storeSortState) { view.renderMoreList(it) }
    }

    private fun retrieveData(storeSortState: StoreSortState, success: (List<ProductModel>) -> Unit) {
        launch {
            // a category id of 0 means no category filter
            val categoryIdArgs = if (categoryId == 0L) null else categoryId
            val wrapper = productApi.productList(
                getProductParams(
                    categoryIdArgs,
                    sort = storeSortState.serialize(),
                    pageIndex = currentPage,
                    storeId = storeId
                )
            )
            when(wrapper.success) {
                true -> {
                    wrapper.data!!.list!!.also {
                        success(it)
                    }
                    // The page advances only after success, so a failed load-more retries the same
                    // page. For example, after pages 1 and 2 load, the counter is 3.
                    currentPage++
                }

                false -> {
                    // The toast is skipped when the message text is empty, but loadError still
                    // runs.
                    wrapper.info.toString().takeIf { it.isNotEmpty() }?.also {
                        CommonUtils.showToast(App.app, it)
                    }
                    view.loadError()
                }
            }
        }
    }
}
