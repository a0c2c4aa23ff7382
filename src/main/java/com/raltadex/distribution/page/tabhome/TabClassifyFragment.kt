/*
 * Shows the products of one first-level category, split into second-level category tabs, as a
 * two-column grid that pages in more items as the user scrolls. Control flows from initViews to
 * presenter.loadCategoryB; renderCategoryB then builds the tabs and loads products for the first
 * tab. Tab selection, sort changes and load-more each read the CategoryBModel stored as the
 * selected tab's tag and pass it with the shared sortState to the presenter. refreshList replaces
 * the grid and renderMoreList appends to it, and both set whether more pages can be loaded. Every
 * view lookup goes through requireView, so these callbacks only work once the view exists.
 */
package com.raltadex.distribution.page.tabhome

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.ext.statusBarHeight
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.widget.CategoryBTabView
import com.raltadex.distribution.widget.GridItemDecoration
import com.raltadex.distribution.widget.SortView
import com.google.android.material.tabs.TabLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers

class TabClassifyFragment : BaseMvpFragment<TabClassifyPresenter>(),Page<ProductModel> {

    companion object {
        private const val KEY_CATEGORY_A_ID = "KEY_CATEGORY_A_ID"
        private const val KEY_MARGIN_TOP = "KEY_MARGIN_TOP"

        /**
         * The id is stored in the arguments rather than a field so that it survives fragment
         * re-creation; categoryAId reads it back lazily.
         */
        fun getInstance(categoryAId : Long): TabClassifyFragment {
            val instance = TabClassifyFragment()
            val bundle = Bundle()
            bundle.putLong(KEY_CATEGORY_A_ID, categoryAId)
            instance.arguments = bundle
            return instance
        }
    }
    /**
     * Lazy creation reads categoryAId on first use, so the arguments must already be set, which
     * getInstance does before returning.
     */
    override val presenter: TabClassifyPresenter by lazy {
        TabClassifyPresenter(categoryAId, Dispatchers.Main, this)
    }

    override val layoutRes: Int = R.layout.fragment_tab_classify

    /**
     * Shared by the tab, sort and load-more paths and kept across tab switches, so a new tab is
     * loaded with the last chosen sort; only the sort listener changes it.
     */
    private var sortState : SortState = SortState.NORMAL

    /**
     * A single lazy instance lets renderCategoryB remove and re-add the same object, so repeated
     * renders never register it twice.
     */
    private val tabSelectListener by lazy {
        object : TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            /**
             * Tabs whose tag is not yet a CategoryBModel are ignored; this is the case while
             * renderCategoryB is still adding tabs.
             */
            override fun onTabSelected(tab: TabLayout.Tab) {
                (tab.tag as? CategoryBModel)?.let {
                    presenter.loadProductList(it.id, sortState = sortState)
                }
            }

        }
    }

    private val productAdapter by lazy {
        ClassifyProductAdapter()
    }

    internal val categoryAId by lazy {
        arguments!!.getLong(KEY_CATEGORY_A_ID, 0L)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Converts 80dp to pixels with rounding and adds the status bar; at density 3 this is
        // 240.5 truncated to 240, plus the status bar height.
        val marginTopHeight = (App.app.resources.displayMetrics.density * 80 + 0.5f).toInt() + statusBarHeight

        (requireView().findViewById<LinearLayout>(R.id.ll_root).layoutParams as LinearLayout.LayoutParams).setMargins(0, marginTopHeight, 0 ,0)

        val rvProduct = requireView().findViewById<RecyclerView>(R.id.rv_product)
        rvProduct.layoutManager = GridLayoutManager(obtainContext(), 2)
        // Both the whole card and the buy button open the same detail page, using the adapter
        // position to index the current data.
        productAdapter.setOnItemClickListener { _, _, i ->
            val productModel = productAdapter.data[i]
            ProductDetailActivity.gotoActivity(productModel.id, obtainContext())
        }
        productAdapter.setOnItemChildClickListener { _, view, i ->
            if (view.id == R.id.btn_buy) {
                val productModel = productAdapter.data[i]
                ProductDetailActivity.gotoActivity(productModel.id, obtainContext())
            }
        }

        // Clears any load-more state on the adapter before it is attached; paging itself is driven
        // by the SmartRefreshLayout below.
        productAdapter.loadMoreComplete()

        rvProduct.adapter = productAdapter

        this.also {
            rvProduct.addItemDecoration(GridItemDecoration.Builder(it.obtainContext())
                    .color(R.color.line)
                    .size((App.app.resources.displayMetrics.density * 7 + 0.5f).toInt())
                    .showHeadDivider(true)
                    .showLastDivider(false)
                    .build())
        }

        // Pull-to-refresh is off, so new data arrives only through load-more, tab changes, sort
        // changes or refreshPage.
        requireView().findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setDisableContentWhenLoading(false)
            setEnableNestedScroll(true)
            setEnableAutoLoadMore(true)
            // With no selected tab or no model in its tag, nothing is requested.
            setOnLoadMoreListener {
                val tabLayout = requireView().findViewById<TabLayout>(R.id.tl_category_b)

                (tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag as? CategoryBModel)?.let {
                    presenter.loadMoreProductList(it.id, sortState)
                }
            }
        }

        // The new sort is stored only when a category tab is selected, then the first page for
        // that tab is reloaded with it.
        requireView().findViewById<SortView>(R.id.sv).onSortChangedListener = { sort ->
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tl_category_b)

            (tabLayout.getTabAt(tabLayout.selectedTabPosition)?.tag as? CategoryBModel)?.let {
                sortState = sort
                presenter.loadProductList(it.id, sortState = sortState)
            }
        }

        presenter.loadCategoryB(categoryAId)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * Rebuilds the tabs from scratch, so the selection returns to the first tab.
     */
    fun refreshPage(){
        presenter.loadCategoryB(categoryAId)
    }

    fun renderCategoryB(list : List<CategoryBModel>) {
        requireView().findViewById<TabLayout>(R.id.tl_category_b)?.apply {
            this.removeAllTabs()
            // Removed before adding so that the listener stays registered exactly once across
            // repeated renders.
            this.removeOnTabSelectedListener(tabSelectListener)
            this.addOnTabSelectedListener(tabSelectListener)

            list.forEach {
                this.newTab().apply {
                    this.customView = CategoryBTabView(obtainContext()).apply {
                        setText(it.name)
                    }
                }.let {
                    this.addTab(it)
                }
            }

            // Tags are set only after every tab exists; until then onTabSelected finds no model.
            list.forEachIndexed { index, item ->
                this.getTabAt(index)?.tag = item
            }

            // The first addTab already selected tab 0 while its tag was empty, so this call only
            // counts as a reselect and loads nothing by itself.
            this.getTabAt(0)?.select()
        }

        // This explicit load is what fills the grid for the first tab, since the tab listener
        // skipped it; an empty list leaves the grid unchanged.
        if (list.isNotEmpty()){
            presenter.loadProductList(list[0].id, sortState = sortState)
        }
    }

    /**
     * Used for a first page, which replaces any items from the previous tab or sort.
     */
    override fun refreshList(list: List<ProductModel>) {
        productAdapter.setNewData(list)

        // A result shorter than 10 items is treated as the last page, which stops further
        // load-more calls. A full first page turns load-more on again.
        if (list.size < Setting.PAGE_SIZE) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).setNoMoreData(false)
        }
    }

    /**
     * A short page ends paging; a full page just finishes the spinner so the next scroll can
     * request more.
     */
    override fun renderMoreList(list: List<ProductModel>) {
        productAdapter.addData(list)
        if (list.size < Setting.PAGE_SIZE) {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMoreWithNoMoreData()
        } else {
            requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore()
        }
    }

    /**
     * Marks the load-more attempt as failed and keeps the items already shown.
     */
    override fun loadError() {
        requireView().findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(false)
    }

    class ClassifyProductAdapter : BaseQuickAdapter<ProductModel, BaseViewHolder>(R.layout.item_classify_product) {
        override fun convert(helper: BaseViewHolder, productModel: ProductModel) {
            // Only the first label is shown; an empty label list shows an empty string.
            helper.setText(R.id.tv_title, productModel.name)
                    .setText(R.id.tv_price, productModel.showPrice)
                    .setText(R.id.tv_sold_count, String.format(App.app.getString(R.string.order_total), productModel.salesVolume))
                    // diffPrice is in cents; whole amounts are shown without a fraction
                    .setText(R.id.tv_diff_price, productModel.diffPrice.toBigDecimal().divide(BigDecimal(100.0)).run {
                        // Whole amounts drop the fraction, and other amounts get two decimals:
                        // 1500 gives 15.0, shown as "15", and 1250 gives 12.5, shown as "12.50".
                        // After formatting, the text from the start up to and including the ¥ sign
                        // is passed to relativeSize with 0.6f.
                        String.format(App.app.getString(R.string.format_price), when (this.toDouble()) {
                            this.toDouble().toInt().toDouble() -> {
                                BigDecimal.valueOf(this.toDouble().toInt().toLong()).toString()
                            }
                            else -> {
                                BigDecimal(this.toDouble().toString()).run {
                                    this.setScale(2).toString()
                                }
                            }
                        })
                    }.run { relativeSize(0.6f, 0, this.indexOf("¥") + 1) })
                    .setGone(R.id.tv_tag_1, !productModel.industSortName.isNullOrEmpty())
                    .setGone(R.id.tv_tag_2, !productModel.label.isNullOrEmpty())
                    .setText(R.id.tv_tag_1, productModel.industSortName)
                    .setText(R.id.tv_tag_2, if (productModel.label.isNullOrEmpty()) "" else productModel.label[0].value)
                    .addOnClickListener(R.id.btn_buy)

            // The image is loaded with the adapter's context into the product icon view.
            GlideApp.with(mContext).load(productModel.img).into(helper.getView<ImageView>(R.id.iv_product_icon))
        }
    }
}
