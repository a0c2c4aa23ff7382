/*
 * Shows a paged list of products in one of several modes read from the launching intent, and hands
 * mode, text, id and shelf type to a ProductListPresenter that calls back into this activity.
 * Results arrive through refreshList/renderMoreList for normal products or
 * refreshRecommendList/renderMoreRecommendList for recommended ones, and each wraps items in
 * ProductMultiModel with a type tag. That tag on the first adapter item later decides which
 * presenter method load-more calls. The current sort state lives in `sort` and is reused by every
 * reload, whether from the sort view, load-more or a login event. showSearchEmpty switches the
 * grid into a single-column list with an empty-result header.
 */
package com.raltadex.distribution.page.productlist

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.LoginMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.storedetail.StoreProduct
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.page.tabhome.SortState
import com.raltadex.distribution.page.tabhome.TabMainFragment
import com.raltadex.distribution.widget.GridItemDecoration
import com.raltadex.distribution.widget.HeaderView
import com.raltadex.distribution.widget.SortView
import io.reactivex.rxkotlin.plusAssign
import java.math.BigDecimal

/**
 * Acts as the Page view for the presenter; loadError, refreshList and renderMoreList are the
 * interface callbacks, the recommend and empty-view methods are extra public entry points.
 */
class ProductListActivity : BaseMvpActivity<ProductListPresenter>(), Page<ProductModel> {


    /**
     * Mode values are stored as an intent extra; this class only branches on STORE_MODE itself,
     * and every mode is passed on to the presenter unchanged.
     */
    companion object {

        /**
         * 其他
         */
        const val FEATURE_MODE = 0;

        /**
         * 搜索
         */
        const val SEARCH_MODE = 1;

        /**
         * vip
         */
        const val VIP_MODE = 2;

        /**
         * 标签
         */
        const val LABEL_MODE = 3;

        /**
         * 特权
         */
        const val CATEGORY_PRIVILEGE_MODE = 4;

        /**
         * 供应商
         */
        const val SUPPLIER_MODE = 5

        /**
         * 店铺推荐
         */
        const val STORE_MODE = 6

        private const val KEY_MODE = "KEY_MODE";

        private const val KEY_CONTENT = "KEY_CONTENT";

        private const val KEY_ID = "KEY_ID"

        private const val KEY_SHELF_TYPE = "KEY_SHELF_TYPE"

        /**
         * 普通开启
         */
        fun startActivity(context: Context, mode: Int, content: String = "", id: Long = 0L) {
            // Content and id default to "" and 0L; no shelf type extra is written, so shelfLabel
            // reads back 0.
            val intent = Intent(context, ProductListActivity::class.java)
            intent.putExtra(KEY_MODE, mode)
            intent.putExtra(KEY_CONTENT, content)
            intent.putExtra(KEY_ID, id)
            context.startActivity(intent)
        }

        /**
         * 店铺开启方式
         */
        fun startStoreActivity(context: Context, storeId: Long, shelfType: Int) {
            // No content extra is written here, so `content` falls back to "" through its elvis
            // default.
            val intent = Intent(context, ProductListActivity::class.java)
            intent.putExtra(KEY_MODE, STORE_MODE)
            intent.putExtra(KEY_SHELF_TYPE, shelfType)
            intent.putExtra(KEY_ID, storeId)
            context.startActivity(intent)
        }
    }


    override val layoutRes = R.layout.activity_product_list

    /**
     * Built on first use and reads the intent-backed lazy fields, so it must not be touched before
     * the activity has its intent.
     */
    override val presenter: ProductListPresenter by lazy {
        ProductListPresenter(mode, content, id, shelfLabel, coroutineContext, this)
    }

    /**
     * Held lazily so showSearchEmpty can remove exactly the same instance that initViews added.
     */
    private val gridItemDecoration by lazy {
        GridItemDecoration.Builder(obtainContext())
            .color(R.color.line)
            .size(16)
            .showHeadDivider(false)
            .showLastDivider(false)
            .build()
    }

    private val linearItemDecoration by lazy {
        DividerItemDecoration(obtainContext(), DividerItemDecoration.VERTICAL).apply {
            // The non-null assertion throws if the divider drawable cannot be resolved.
            setDrawable(ContextCompat.getDrawable(App.app, R.drawable.linear_recycler_wide_divider_shape)!!)
        }
    }

    /**
     * Inflated without a parent and reused as the adapter header each time showSearchEmpty runs.
     */
    private val searchEmptyView by lazy {
        LayoutInflater.from(obtainContext()).inflate(R.layout.layout_search_empty_view, null, false)
    }


    private val productMultiAdapter by lazy {

        // Starts empty; all rows come from the refresh and render methods below.
        ProductMultiListAdapter(listOf())
    }

    private val productAdapter by lazy { ProductListAdapter() }

    private val recommendAdapter by lazy { TabMainFragment.RecommendProductAdapter() }


    /**
     * 数据
     */
    private val mode by lazy { intent.getIntExtra(KEY_MODE, SEARCH_MODE) }
    /**
     * A missing extra, as from startStoreActivity, gives an empty string rather than null.
     */
    private val content by lazy { intent.getStringExtra(KEY_CONTENT) ?: "" }
    private val id by lazy { intent.getLongExtra(KEY_ID, 0L) }

    /**
     * Only written by startStoreActivity; other launches read 0.
     */
    private val shelfLabel by lazy { intent.getIntExtra(KEY_SHELF_TYPE, 0) }

    /**
     * Kept between calls so load-more and login reloads request the same order the user last
     * picked.
     */
    var sort = SortState.NORMAL

    override fun initViews(savedInstanceState: Bundle?) {

        val head = findViewById<HeaderView>(R.id.hv_head)
        // Store mode titles the header by shelf type: the new-shelf string when shelfLabel equals
        // StoreProduct.NEW_SHELF_TYPE, otherwise the best-seller string.
        if (mode == STORE_MODE) {
            head.title = if (shelfLabel == StoreProduct.NEW_SHELF_TYPE) App.app.getString(R.string.new_shelf) else App.app.getString(R.string.sell_well)
        }

        val recyclerView = findViewById<RecyclerView>(R.id.rv_product)
        // Two-column grid; replaced by a linear layout if showSearchEmpty runs.
        recyclerView.layoutManager = GridLayoutManager(obtainContext(), 2)


        // Both item types carry a productModel, so one handler opens details for either list.
        productMultiAdapter.setOnItemClickListener { adapter, view, position ->
            val model = productMultiAdapter.data[position]
            ProductDetailActivity.gotoActivity(model.productModel.id, obtainContext())
        }
        // Does nothing on an empty list, because there is no first item whose type could pick the
        // next page source.
        productMultiAdapter.setOnLoadMoreListener({

            val data = productMultiAdapter.data
            if (data.isNotEmpty()) {
                // the type of the first item tells which list is shown
                when (data[0].type) {

                    ProductMultiModel.PRODUCT_TYPE_NORMAL -> {
                        presenter.loadMoreProduct(sort)
                    }

                    ProductMultiModel.PRODUCT_TYPE_RECOMMEND -> {

                        presenter.loadMoreRecommendProduct()
                    }
                }
            }


        }, recyclerView)



        recyclerView.adapter = productMultiAdapter
        // Removed again by showSearchEmpty when the empty-result layout takes over.
        recyclerView.addItemDecoration(gridItemDecoration)

        val sv = findViewById<SortView>(R.id.sv)
        // Store lists have a fixed order, so the sort view is hidden there.
        sv.visibility=if (mode!= STORE_MODE)View.VISIBLE else View.GONE
        // Stores the new state first so later load-more calls use it, then reloads from the first
        // page.
        sv.onSortChangedListener = {sort = it;presenter.loadProduct(it) }
        // Must be set before the initial loadProduct below so store mode starts sorted by sales
        // descending.
        if (mode == STORE_MODE) {
            sort = SortState.SALES_DOWN
        }
        presenter.loadProduct(sort)

        // Added to the base class's disposables; any LoginMessage reloads the list with the
        // current sort.
        disposes += RxBus.bus.ofType(LoginMessage::class.java)
            .doOnError { it.printStackTrace() }
            .normalScheduler()
            .subscribe {
                presenter.loadProduct(sort)
            }

    }

    override fun loadError() {
        // Marks the adapter's load-more footer as failed instead of ending paging.
        productMultiAdapter.loadMoreFail()
    }

    /**
     * 刷洗列表
     */
    override fun refreshList(list: List<ProductModel>) {
        // Replaces the whole list; a page shorter than Setting.PAGE_SIZE means no further pages,
        // so paging is ended at once.
        productMultiAdapter.setNewData(list.map { ProductMultiModel(ProductMultiModel.PRODUCT_TYPE_NORMAL, it) })
        if (list.size < Setting.PAGE_SIZE) {
            productMultiAdapter.loadMoreEnd()
        }
    }

    override fun renderMoreList(list: List<ProductModel>) {

        // Appends to the current list; a full page keeps load-more armed, a short page ends it.
        productMultiAdapter.addData(list.map { ProductMultiModel(ProductMultiModel.PRODUCT_TYPE_NORMAL, it) })
        if (list.size < Setting.PAGE_SIZE) {
            productMultiAdapter.loadMoreEnd()
        } else {
            productMultiAdapter.loadMoreComplete()
        }
    }

    /**
     * 展示为空视图
     */

    fun showSearchEmpty() {

        // Hides the top line so it does not sit above the empty-result header.
        findViewById<View>(R.id.view_top_line).visibility = View.GONE

        productMultiAdapter.setHeaderView(searchEmptyView)

        /**
         * 修改分隔样式和布局类型
         */
        val recyclerView = findViewById<RecyclerView>(R.id.rv_product)
        // The grid divider is removed before the layout changes, then the linear divider is added,
        // so only one decoration applies.
        recyclerView.removeItemDecoration(gridItemDecoration)
        recyclerView.layoutManager = LinearLayoutManager(obtainContext())
        recyclerView.addItemDecoration(linearItemDecoration)

    }

    /**
     * Tags items as RECOMMEND so the load-more listener routes to loadMoreRecommendProduct.
     */
    fun refreshRecommendList(list: List<ProductModel>) {


        productMultiAdapter.setNewData(list.map { ProductMultiModel(ProductMultiModel.PRODUCT_TYPE_RECOMMEND, it) })
        if (list.size < Setting.PAGE_SIZE) {
            productMultiAdapter.loadMoreEnd()
        }

    }



    fun renderMoreRecommendList(list: List<ProductModel>) {
        productMultiAdapter.addData(list.map { ProductMultiModel(ProductMultiModel.PRODUCT_TYPE_RECOMMEND, it) })
        if (list.size < Setting.PAGE_SIZE) {
            productMultiAdapter.loadMoreEnd()
        } else {
            productMultiAdapter.loadMoreComplete()
        }
    }

    /**
     * Single-type adapter that binds the same normal-product row as the multi adapter's NORMAL
     * branch.
     */
    class ProductListAdapter : BaseQuickAdapter<ProductModel, BaseViewHolder>(R.layout.item_classify_product) {
        override fun convert(helper: BaseViewHolder, item: ProductModel) {
            // diffPrice is divided by 100; a whole result drops decimals (1500 gives "15"),
            // otherwise the double's string is kept (1234 gives "12.34"). setGone shows a tag only
            // when its text is non-empty, and the price text is sized at 0.6 from index 0 up to
            // just past the first "¥".
            helper.setText(R.id.tv_product_name, item.name)
                .setText(R.id.tv_current_price, item.showPrice)
                .setText(R.id.tv_sold_count, String.format(App.app.getString(R.string.order_total), item.salesVolume))
                .setText(R.id.tv_diff_price, String.format(App.app.getString(R.string.format_price), (item.diffPrice.toBigDecimal().divide(BigDecimal(100.0)).toDouble()).let { if (it.toInt().toDouble() == it) it.toInt().toBigDecimal().toString() else BigDecimal(it.toString()).apply { setScale(2) }.toString() }).run { relativeSize(0.6f, 0, indexOf("¥") + 1) })
                .setGone(R.id.tv_tag_1, !item.industSortName.isNullOrEmpty())
                .setGone(R.id.tv_tag_2, !item.label.isEmpty())
                .setText(R.id.tv_tag_1, item.industSortName)
                .setText(R.id.tv_tag_2, if (!item.label.isEmpty()) item.label[0].value else "")
            // The placeholder shows while the image loads or when a recycled view is rebound.
            GlideApp.with(mContext)
                .load(item.img)
                .placeholder(R.drawable.img_placeholder_348)
                .into(helper.getView<ImageView>(R.id.img_product))
        }
    }

    /**
     * Mixes normal and recommended rows in one list, choosing the layout by each item's type.
     */
    class ProductMultiListAdapter(data: List<ProductMultiModel>) : BaseMultiItemQuickAdapter<ProductMultiModel,
            BaseViewHolder>(data) {

        /**
         * Maps each ProductMultiModel type to its row layout; convert relies on these two values.
         */
        init {
            // Any other type has no layout here.
            addItemType(ProductMultiModel.PRODUCT_TYPE_NORMAL, R.layout.item_classify_product)
            addItemType(ProductMultiModel.PRODUCT_TYPE_RECOMMEND, R.layout.item_recommend_product)
        }

        override fun convert(helper: BaseViewHolder, item: ProductMultiModel) {

            // Branches on the holder's view type, which matches the registered item type.
            when (helper.itemViewType) {
                ProductMultiModel.PRODUCT_TYPE_NORMAL -> {
                    // Shadows the wrapper so the code below binds fields of the wrapped
                    // ProductModel.
                    val item = item.productModel

                    // Same binding as ProductListAdapter: price difference formatted from
                    // diffPrice/100 with a reduced-size prefix, tags shown only when present.
                    helper.setText(R.id.tv_product_name, item.name)
                        .setText(R.id.tv_current_price, item.showPrice)
                        .setText(R.id.tv_sold_count, String.format(App.app.getString(R.string.order_total), item.salesVolume))
                        .setText(R.id.tv_diff_price, String.format(App.app.getString(R.string.format_price), (item.diffPrice.toBigDecimal().divide(BigDecimal(100.0)).toDouble()).let { if (it.toInt().toDouble() == it) it.toInt().toBigDecimal().toString() else BigDecimal(it.toString()).apply { setScale(2) }.toString() }).run { relativeSize(0.6f, 0, indexOf("¥") + 1) })
                        .setGone(R.id.tv_tag_1, !item.industSortName.isNullOrEmpty())
                        .setGone(R.id.tv_tag_2, !item.label.isEmpty())
                        .setText(R.id.tv_tag_1, item.industSortName)
                        .setText(R.id.tv_tag_2, if (!item.label.isEmpty()) item.label[0].value else "")

                    GlideApp.with(mContext)
                        .load(item.img)
                        .placeholder(R.drawable.img_placeholder_348)
                        .into(helper.getView<ImageView>(R.id.img_product))

                }

                ProductMultiModel.PRODUCT_TYPE_RECOMMEND -> {
                    val item = item.productModel

                    // Recommended rows show the face image instead of the product image, with a
                    // wider placeholder.
                    GlideApp.with(mContext)
                        .load(item.faceImg)
                        .placeholder(R.drawable.img_placeholder_710_316)
                        .into(helper.getView<ImageView>(R.id.img_face))

                    // Pipe-separated points are shown with three spaces between them, so "A|B"
                    // becomes "A   B"; the else branch clears text left by a recycled row.
                    if (item.sellingPoint.isNotEmpty()) {
                        helper.setText(R.id.tv_selling_point, item.sellingPoint.split("|").joinToString("   "))
                    } else {
                        helper.setText(R.id.tv_selling_point, "")
                    }

                    // The advised price uses the same divide-by-100 formatting without the size
                    // span, while the price spread keeps the smaller prefix.
                    helper.setText(R.id.tv_product_name, item.name)
                        .setText(R.id.tv_total_order, String.format(App.app.getString(R.string.order_total), item.salesVolume))
                        .setText(R.id.tv_current_price, item.showPrice)
                        .setText(R.id.tv_advice_price, String.format(App.app.getString(R.string.format_price), (item.advisePrice.toBigDecimal().divide(BigDecimal(100.0)).toDouble()).let { if (it.toInt().toDouble() == it) it.toInt().toBigDecimal().toString() else BigDecimal(it.toString()).apply { setScale(2) }.toString() }))
                        .setText(R.id.tv_price_spread, String.format(App.app.getString(R.string.format_price), (item.diffPrice.toBigDecimal().divide(BigDecimal(100.0)).toDouble()).let { if (it.toInt().toDouble() == it) it.toInt().toBigDecimal().toString() else BigDecimal(it.toString()).apply { setScale(2) }.toString() }).run { relativeSize(0.6f, 0, indexOf("¥") + 1) })

                    (helper.getView<TextView>(R.id.tv_advice_price)).also {
                        // ORing keeps the view's other paint flags, and setting the flag again on
                        // a recycled view changes nothing.
                        it.paintFlags = it.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    }
                }

            }


        }
    }

}
