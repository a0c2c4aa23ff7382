/*
 * Shows one store's page: a header with its name, profile and a collect button, two horizontal
 * product strips (new shelf and sell well), and category tabs that page through one fragment per
 * category. Every onResume asks the presenter for all four parts, and refreshNewShelf,
 * refreshSellWell, renderCategory and renderStoreInfo take the loaded data in whatever order it
 * arrives. One empty view is shared by these methods, and its emptyType records state: a frozen
 * store sets it to STORE_ERROR, and later category answers then leave the page alone. Category
 * fragments are built once, on the first non-empty category answer, and the pager adapter reads
 * them from the shared fragments list.
 */
package com.raltadex.distribution.page.storedetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.base.BaseFragment
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.statusBarHeight
import com.raltadex.distribution.page.companyinfo.CompanyInfoActivity
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.widget.EmptyType
import com.raltadex.distribution.widget.EmptyView
import com.raltadex.distribution.widget.StoreCategoryTab
import com.google.android.material.tabs.TabLayout

class StoreDetailActivity : BaseMvpActivity<StoreDetailPresenter>() {
    /**
     * Lazy, so storeId (and with it the intent) is read only on first use, after the activity has
     * its intent; the presenter also gets this activity.
     */
    override val presenter: StoreDetailPresenter by lazy { StoreDetailPresenter(storeId, coroutineContext, this) }

    override val layoutRes: Int = R.layout.activity_store_detail

    /**
     * Pages of the category pager, in tab order: index 0 is the all-categories page, then one per
     * category. StorePageAdapter reads this list directly, so it must be filled before the adapter
     * is set on the pager.
     */
    private val fragments = mutableListOf<Fragment>()
    private val pageAdapter by lazy { StorePageAdapter(supportFragmentManager) }

    /**
     * Reads the outer fragments list live, so its count and pages follow whatever renderCategory
     * put there.
     */
    inner class StorePageAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int) = fragments[position]
        override fun getCount() = fragments.size
    }

    companion object {
        private const val KEY_STORE_ID = "KEY_STORE_ID"

        /**
         * The store id travels in the intent under KEY_STORE_ID.
         */
        fun gotoActivity(context: Context, storeId: Long) {
            val intent = Intent(context, StoreDetailActivity::class.java).apply { putExtra(KEY_STORE_ID, storeId) }
            context.startActivity(intent)
        }
    }

    /**
     * Falls back to 0 when the intent has no store id; that 0 then goes to the presenter, the
     * category fragments and the product list links.
     */
    private val storeId: Long by lazy { intent.getLongExtra(KEY_STORE_ID, 0L) }
    private val newShelfAdapter: HorizontalProductAdapter by lazy { HorizontalProductAdapter() }
    private val sellWellAdapter: HorizontalProductAdapter by lazy { HorizontalProductAdapter() }

    override fun initViews(savedInstanceState: Bundle?) {
        // A top margin equal to the status bar height keeps the title row from sitting under the
        // status bar.
        val layoutParams = findViewById<LinearLayout>(R.id.ll_title).layoutParams as LinearLayout.LayoutParams
        layoutParams.setMargins(0, statusBarHeight, 0, 0)
        findViewById<ImageView>(R.id.img_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.new_product_rv).apply {
            layoutManager = LinearLayoutManager(obtainContext(), LinearLayoutManager.HORIZONTAL, false)
            newShelfAdapter.run {
                // position indexes the adapter's current data, so the click opens the product
                // shown at that spot.
                setOnItemClickListener { _, _, position ->
                    val item = data[position]
                    ProductDetailActivity.gotoActivity(item.id, obtainContext())
                }
                adapter = this
            }
            // A divider with a transparent drawable only spaces the items; the !! throws if the
            // drawable can't be loaded.
            addItemDecoration(DividerItemDecoration(obtainContext(), DividerItemDecoration.HORIZONTAL).apply {
                setDrawable(ContextCompat.getDrawable(App.app, R.drawable.transparent_divider)!!)
            })
        }
        findViewById<RecyclerView>(R.id.sell_well_rv).apply {
            layoutManager = LinearLayoutManager(obtainContext(), LinearLayoutManager.HORIZONTAL, false)
            sellWellAdapter.run {
                setOnItemClickListener { _, _, position ->
                    val item = data[position]
                    ProductDetailActivity.gotoActivity(item.id, obtainContext())
                }
                adapter = this
            }
            addItemDecoration(DividerItemDecoration(obtainContext(), DividerItemDecoration.HORIZONTAL).apply {
                setDrawable(ContextCompat.getDrawable(App.app, R.drawable.transparent_divider)!!)
            })
        }
    }

    /**
     * Reloads all four parts on every resume, so returning from login, a product page or a product
     * list shows fresh lists and collection state.
     */
    override fun onResume() {
        super.onResume()
        presenter.loadNewShelfProduct()
        presenter.loadSellWellProduct()
        presenter.loadStoreCategory()
        presenter.loadStoreInfo()
    }

    /**
     * Hides the whole new-shelf section when the list is empty; the more link is rebound on each
     * call and opens this store's full new-shelf list.
     */
    fun refreshNewShelf(list: MutableList<ProductModel>) {
        findViewById<LinearLayout>(R.id.ll_new_shelf).visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        newShelfAdapter.setNewData(list)
        findViewById<TextView>(R.id.tv_store_new_shelf_more).setOnClickListener {
            ProductListActivity.startStoreActivity(obtainContext(), storeId, StoreProduct.NEW_SHELF_TYPE)
        }
    }

    /**
     * Same pattern as refreshNewShelf, for the sell-well section and list type.
     */
    fun refreshSellWell(list: MutableList<ProductModel>) {
        findViewById<LinearLayout>(R.id.ll_sell_well).visibility = if (list.isNotEmpty()) View.VISIBLE else View.GONE
        sellWellAdapter.setNewData(list)
        findViewById<TextView>(R.id.tv_store_sell_well_more).setOnClickListener {
            ProductListActivity.startStoreActivity(obtainContext(), storeId, StoreProduct.SELL_WELL_TYPE)
        }
    }

    fun renderCategory(list: List<StoreCategoryModel>?) {
        // A frozen store keeps its notice, whichever answer comes first.
        if (findViewById<EmptyView>(R.id.empty).emptyType == EmptyType.STORE_ERROR) return
        // From here a missing or empty list shows the STORE_PRODUCT notice and hides both product
        // sections; a non-empty one hides the notice and shows both.
        isShowEmpty(list.isNullOrEmpty(), EmptyType.STORE_PRODUCT)
        /**
         * 已有分类且空页面未显示时，不重新渲染
         */
        if (fragments.isEmpty().not() && findViewById<EmptyView>(R.id.empty).visibility == View.GONE) return
        // Pages and tabs are rebuilt together so tab i matches fragments[i]; for example,
        // categories [A, B] give three pages and three tabs: 全部 with id 0, then A, then B.
        list.let {
            if (it.isNullOrEmpty().not()) {
                fragments.clear()
                /**
                 * 先把 `全部` 分类添加进fragment
                 */
                fragments.add(StoreCategoryFragment.getInstance(0, storeId))
                it!!.forEach { c -> fragments.add(StoreCategoryFragment.getInstance(c.categoryId, storeId)) }
                /**
                 * 加载子分类商品
                 */
                findViewById<ViewPager>(R.id.product_vp).adapter = pageAdapter
                /**
                 * 分类的tablayout
                 */
                findViewById<TabLayout>(R.id.tl_category).run {
                    this.setupWithViewPager(this@StoreDetailActivity.findViewById<ViewPager>(R.id.product_vp))
                    // setupWithViewPager fills tabs from the adapter's pages; those are removed
                    // and replaced by tabs with a StoreCategoryTab view and the category model as
                    // tag, added in fragment order.
                    removeAllTabs()
                    val allCategory = StoreCategoryModel(0, "全部")
                    newTab().apply { customView = StoreCategoryTab(obtainContext()).apply { text = allCategory.categoryName } }
                            .apply {
                                tag = allCategory
                                addTab(this)
                            }
                    it.forEach { c ->
                        newTab().apply { customView = StoreCategoryTab(obtainContext()).apply { text = c.categoryName } }
                                .apply {
                                    tag = c
                                    addTab(this)
                                }
                    }
                }
            }
        }
    }

    /**
     * Freezing runs first, and the rest of the header still fills in. Each call rebinds both click
     * listeners to this data, so they use the latest company id and collection value.
     */
    fun renderStoreInfo(data: StoreInfoModel) {
        if (data.isFreeze) freezeStore()
        findViewById<TextView>(R.id.tv_store_name).text = data.storeName
        findViewById<TextView>(R.id.tv_store_desc).text = data.companyProfile
        findViewById<TextView>(R.id.tv_store_collection_count).text = App.app.getString(R.string.collection_count).format(data.storeCollectionNum)
        // Collected: selected background, yellow text, icon hidden, collected label. Not
        // collected: normal background, white text, icon shown, collect label.
        findViewById<LinearLayout>(R.id.ll_collection).background = if (data.isCollection) ContextCompat.getDrawable(App.app, R.drawable.store_collect_selected_bg_shape)!! else ContextCompat.getDrawable(App.app, R.drawable.store_collect_normal_bg_shape)!!
        findViewById<TextView>(R.id.tv_collection).setTextColor(if (data.isCollection) ContextCompat.getColor(App.app, R.color.yellow) else ContextCompat.getColor(App.app, R.color.white))
        findViewById<ImageView>(R.id.img_collection).visibility = if (data.isCollection) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tv_collection).text = if (data.isCollection) App.app.getString(R.string.collected) else App.app.getString(R.string.collection)
        findViewById<LinearLayout>(R.id.ll_title).setOnClickListener {
            CompanyInfoActivity.gotoActivity(obtainContext(), data.companyId)
        }
        findViewById<LinearLayout>(R.id.ll_collection).setOnClickListener {
            val context: Any = this@StoreDetailActivity
            // The click does anything only when this activity is a BaseActivity or BaseFragment; a
            // signed-out user is sent to login instead of collecting.
            if ((context is BaseActivity || context is BaseFragment)) {
                if (AuthStore.isLogin().not()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    presenter.storeCollection(data.collection)
                }
            }
        }
    }

    /**
     * Uses the default STORE_ERROR type, the value renderCategory checks to keep the frozen notice
     * up.
     */
    private fun freezeStore() {
        isShowEmpty(true)
    }

    private fun unfreezeStore() {
        isShowEmpty(false)
    }

    /**
     * flag true hides both product sections and shows the empty view; false does the reverse. type
     * is set even when the view is hidden, so it still records the last state for renderCategory.
     */
    private fun isShowEmpty(flag: Boolean, type: EmptyType = EmptyType.STORE_ERROR) {
        findViewById<LinearLayout>(R.id.ll_new_shelf).visibility = if (flag.not()) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.ll_sell_well).visibility = if (flag.not()) View.VISIBLE else View.GONE
        findViewById<EmptyView>(R.id.empty).run {
            visibility = if (flag) View.VISIBLE else View.GONE
            emptyType = type
        }
    }

    /**
     * Reloading store info lets renderStoreInfo redraw the collect button and count from freshly
     * loaded data.
     */
    fun collectionSuccess() {
        presenter.loadStoreInfo()
    }
}
