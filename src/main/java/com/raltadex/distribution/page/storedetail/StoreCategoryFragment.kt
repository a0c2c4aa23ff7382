/*
 * Shows one category of a store's products as a paged list. getInstance puts both ids into the
 * arguments, and the lazy presenter reads them on first use. initViews wires the list, the sort
 * view and the load-more layout, then asks for the first page. The presenter answers through
 * refreshList, renderMoreList or loadError, which replace or append data and update the layout's
 * no-more-data state. A sort change reloads from the first page with the new order.
 */
package com.raltadex.distribution.page.storedetail

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.page.tabhome.TabMainFragment
import kotlinx.android.synthetic.main.fragment_store_category.*

class StoreCategoryFragment : BaseMvpFragment<StoreCategoryPresenter>(), Page<ProductModel> {
    override val layoutRes: Int = R.layout.fragment_store_category
    // Item clicks open the product detail page, using the id of the clicked row.
    private val productAdapter by lazy { TabMainFragment.RecommendProductAdapter(false) }
    // The presenter is lazy, so categoryId and storeId are read from the arguments only when it is
    // first used.
    override val presenter: StoreCategoryPresenter by lazy { StoreCategoryPresenter(categoryId, storeId, coroutineContext, this) }
    // Both ids fall back to 0 when the fragment has no arguments, which happens if it is built
    // without getInstance.
    private val storeId by lazy { arguments?.getLong(KEY_STORE_ID) ?: 0L }
    private val categoryId by lazy { arguments?.getLong(KEY_CATEGORY_ID) ?: 0L }

    companion object {
        private const val KEY_CATEGORY_ID = "KEY_CATEGORY_ID"
        private const val KEY_STORE_ID = "KEY_STORE_ID"
        /**
         * Use this factory so that the ids survive fragment recreation through the arguments
         * bundle.
         */
        fun getInstance(categoryId: Long, storeId: Long): StoreCategoryFragment {
            val fragment = StoreCategoryFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_CATEGORY_ID, categoryId)
            bundle.putLong(KEY_STORE_ID, storeId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun refreshList(list: List<ProductModel>) {
        productAdapter.setNewData(list)
        // A page has 10 items, so fewer than 10 means the last page; a full first page (a new
        // sort) lets paging go on again.
        if (list.size < Setting.PAGE_SIZE) {
            srl.finishLoadMoreWithNoMoreData()
        } else {
            srl.setNoMoreData(false)
        }
    }

    // Appends the next page. A short page ends paging, and a full page only closes the current
    // load-more.
    override fun renderMoreList(list: List<ProductModel>) {
        productAdapter.addData(list)
        if (list.size < Setting.PAGE_SIZE) {
            srl.finishLoadMoreWithNoMoreData()
        } else {
            srl.finishLoadMore()
        }
    }

    // Passing false marks the load-more as failed, so the list data stays unchanged.
    override fun loadError() {
        srl.finishLoadMore(false)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        product_rv.layoutManager = LinearLayoutManager(obtainContext())
        productAdapter.setOnItemClickListener { _, _, position ->
            val product = productAdapter.data[position]
            ProductDetailActivity.gotoActivity(product.id, obtainContext())
        }
        product_rv.adapter = productAdapter
        // Each sort change passes the new order to refreshData, whose result arrives in
        // refreshList and replaces the list.
        sv.onSortChangedListener = {
            presenter.refreshData(it)
        }
        // Pull-to-refresh is off, so reloads come only from sort changes. Load-more fires
        // automatically near the end and scrolls nested with the content.
        srl.apply {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setDisableContentWhenLoading(false)
            setEnableNestedScroll(true)
            setEnableAutoLoadMore(true)
            setOnLoadMoreListener {
                // Each next page is requested with the sort order in effect at that moment.
                presenter.loadMoreData(sv.orderState)
            }
        }

        // The first load uses the sort view's initial order state.
        presenter.refreshData(sv.orderState)
    }

}
