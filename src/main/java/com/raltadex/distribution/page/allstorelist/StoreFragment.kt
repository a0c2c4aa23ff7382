/*
 * Shows a paged, pull-to-refresh list of the stores in one industry and opens store or product
 * details on tap. Each StoreModel is wrapped in a MultiStoreModel tagged by its product count, so
 * the adapter can pick a row layout. The presenter, built from the industry id in the arguments,
 * reports back through refreshList, renderMoreList or loadError. initViews wires the refresh and
 * load-more gestures to presenter.refreshData and loadMoreData, then requests the first page. A
 * page shorter than Setting.PAGE_SIZE puts load-more into its no-more-data state.
 */
package com.raltadex.distribution.page.allstorelist

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import kotlinx.android.synthetic.main.fragment_store.*

class StoreFragment : BaseMvpFragment<StorePresenter>(), Page<StoreModel> {

    companion object {
        private const val KEY_INDUSTRY_ID = "KEY_INDUSTRY_ID"

        /**
         * Stores the id in the arguments bundle rather than a field, so Android restores it when
         * it recreates the fragment, and industryId reads it back.
         */
        fun getInstance(industryId: Long): StoreFragment {
            return StoreFragment().apply {
                arguments = Bundle().apply { putLong(KEY_INDUSTRY_ID, industryId) }
            }
        }
    }

    // Created on first use, when industryId is read from the arguments; this fragment is passed as
    // the view that receives the results.
    override val presenter by lazy { StorePresenter(industryId, coroutineContext, this) }
    override val layoutRes = R.layout.fragment_store
    private val storeAdapter by lazy { StoreAdapter(mutableListOf()) }
    // Yields 0 when the fragment has no arguments, and getLong also returns 0 for a missing key.
    private val industryId by lazy { arguments?.getLong(KEY_INDUSTRY_ID) ?: 0L }

    override fun refreshList(list: List<StoreModel>) {
        val multiList = mutableListOf<MultiStoreModel>()
        var type: Int
        for (storeModel in list) {
            val products = storeModel.products
            val isEmpty = products.isEmpty()
            // item view type: 3 = no products, 2 = three or more products, 1 = otherwise
            type = when {
                isEmpty -> MultiStoreModel.EMPTY_PRODUCT_STORE
                // An empty list is caught first, so 3 or more products, such as 5, give the multi
                // type and 1 or 2 give the single type.
                products.size >= 3 -> MultiStoreModel.MULTI_PRODUCT_STORE
                else -> MultiStoreModel.SINGLE_PRODUCT_STORE
            }
            multiList.add(MultiStoreModel(type, storeModel))
        }
        // setNewData replaces every row, so a refresh drops pages appended earlier.
        storeAdapter.setNewData(multiList)
        srl.finishRefresh()
        // A full page leaves load-more open. Fewer rows than Setting.PAGE_SIZE means the server
        // has no further pages.
        if (list.size < Setting.PAGE_SIZE) srl.finishLoadMoreWithNoMoreData()
    }

    override fun renderMoreList(list: List<StoreModel>) {
        val multiList = mutableListOf<MultiStoreModel>()
        var type: Int
        for (storeModel in list) {
            val products = storeModel.products
            val isEmpty = products.isEmpty()
            // item view type: 3 = no products, 2 = three or more products, 1 = otherwise
            type = when {
                isEmpty -> MultiStoreModel.EMPTY_PRODUCT_STORE
                products.size >= 3 -> MultiStoreModel.MULTI_PRODUCT_STORE
                else -> MultiStoreModel.SINGLE_PRODUCT_STORE
            }
            multiList.add(MultiStoreModel(type, storeModel))
        }
        // addData appends after the existing rows, so click positions index across all loaded
        // pages.
        storeAdapter.addData(multiList)
        // multiList holds one entry per input store, so this is the same test as list.size.
        if (multiList.size < Setting.PAGE_SIZE) srl.finishLoadMoreWithNoMoreData()
        else srl.finishLoadMore()
    }

    override fun loadError() {
        // Marks the refresh and the load-more as failed, so either can be tried again.
        srl.finishRefresh(false)
        srl.finishLoadMore(false)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        srl.run {
            setEnableRefresh(true)
            setEnableLoadMore(true)
            // Keeps the list usable while a refresh or load-more is running.
            setDisableContentWhenLoading(false)
            setEnableNestedScroll(true)
            // Load-more fires when the list reaches its end, without a pull gesture.
            setEnableAutoLoadMore(true)
            setOnRefreshListener { presenter.refreshData() }
            setOnLoadMoreListener { presenter.loadMoreData() }
        }
        store_rv.layoutManager = LinearLayoutManager(obtainContext())
        storeAdapter.run {
            setOnItemClickListener { _, _, position ->
                val item = data[position]
                StoreDetailActivity.gotoActivity(obtainContext(), item.store.storeId)
            }
            setOnItemChildClickListener { _, view, position ->
                val item = data[position]
                val storeModel = item.store
                // Child taps on a store with no products do nothing.
                if (storeModel.products.isNotEmpty()) {
                    val products = storeModel.products
                    when (view.id) {
                        // The whole product area and the first product view both open the first
                        // product.
                        R.id.cl_product, R.id.smpv_1 -> {
                            ProductDetailActivity.gotoActivity(
                                products[0].productId,
                                obtainContext()
                            )
                        }
                        R.id.smpv_2 -> {
                            // A store with 2 products ignores a tap on smpv_3 but opens
                            // products[1] for smpv_2.
                            if (products.size > 1) {
                                ProductDetailActivity.gotoActivity(
                                    products[1].productId,
                                    obtainContext()
                                )
                            }
                        }
                        R.id.smpv_3 -> {
                            if (products.size > 2) {
                                ProductDetailActivity.gotoActivity(
                                    products[2].productId,
                                    obtainContext()
                                )
                            }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
        val divider = DividerItemDecoration(obtainContext(), DividerItemDecoration.VERTICAL)
        // Swaps the default divider drawable for wide_divider, loaded with the App.app context.
        divider.setDrawable(ContextCompat.getDrawable(App.app, R.drawable.wide_divider)!!)
        store_rv.run {
            addItemDecoration(divider)
            adapter = storeAdapter
        }
        // Requests the first page only after the listeners and adapter are attached.
        presenter.refreshData()
    }
}
