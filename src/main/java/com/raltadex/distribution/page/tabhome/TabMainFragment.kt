/*
 * Builds the home tab: a scroll view holding a banner, an industrial-belt grid, a two-cell feature
 * grid, a group-buy block, quality shops and a paged list of recommended products. initViews
 * connects each RecyclerView to its adapter and click targets, subscribes to bus messages, and
 * then calls initPage, which asks the presenter to load every section. Results come back through
 * the public render methods and the Page callbacks, which trim or reshape the data before handing
 * it to the adapters. featureGridList is shared state: it is created with two fixed cells, and
 * renderRecommend fills their product lists in place. Several adapters turn cent amounts into yuan
 * text with the same divide-by-100 routine.
 */
package com.raltadex.distribution.page.tabhome

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CareCategoryMessage
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.LoginMessage
import com.raltadex.distribution.ext.NetChangedMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.currentDaySecond
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.page.allstorelist.AllStoreListActivity
import com.raltadex.distribution.page.groupbuylist.GroupBuyListActivity
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.industrialbeltlist.IndustrialBeltActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import com.raltadex.distribution.widget.CountdownView
import com.raltadex.distribution.widget.GridItemDecoration
import com.youth.banner.loader.ImageLoader

import io.reactivex.rxkotlin.plusAssign

import kotlinx.android.synthetic.main.fragment_tab_main_v1_2.*

import java.math.BigDecimal

/**
 * @description 首页
 */
class TabMainFragment : BaseMvpFragment<TabMainPresenter>(), Page<ProductModel> {

    /**
     * Starts as the full display size in pixels. The scroll listener passes it to
     * getLocalVisibleRect when it checks whether MainActivity's view_end is on screen.
     */
    private val screenRect: Rect by lazy {
        val point = Point()
        activity!!.windowManager.defaultDisplay.getSize(point)
        Rect(0, 0, point.x, point.y)
    }

    /**
     * Replaces the recommended list with the first page. A page shorter than Setting.PAGE_SIZE
     * ends paging. A full page clears the no-more flag, so load-more can fire again after an
     * earlier end.
     */
    override fun refreshList(list: List<ProductModel>) {
        srl?.isRefreshing = false
        recommendAdapter.setNewData(list)
        if (list.size < Setting.PAGE_SIZE) {
            srl_recommend?.finishLoadMoreWithNoMoreData()
        } else {
            srl_recommend?.setNoMoreData(false)
        }
    }

    /**
     * Appends a further page. A short page marks the end of the data, while a full page only
     * closes the current load.
     */
    override fun renderMoreList(list: List<ProductModel>) {
        recommendAdapter.addData(list)
        if (list.size < Setting.PAGE_SIZE) {
            srl_recommend?.finishLoadMoreWithNoMoreData()
        } else {
            srl_recommend?.finishLoadMore(true)
        }
    }

    /**
     * Closes the running load-more as failed, so the footer stops waiting for data.
     */
    override fun loadError() {
        srl_recommend?.finishLoadMore(false)
    }

    /**
     * Also stops the pull-to-refresh spinner on srl.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        srl?.isRefreshing = false
    }

    override val layoutRes: Int = R.layout.fragment_tab_main_v1_2

    /**
     * Created lazily with the fragment's coroutine context and this fragment as the page it
     * reports to.
     */
    override val presenter by lazy { TabMainPresenter(coroutineContext, this) }

    /**
     * Scroll distance in pixels over which the fraction sent to MainActivity grows from 0 to 1.
     */
    private val deltaHeight = 300f

    /**
     * Holds two fixed cells in display order. renderRecommend fills their list fields, and the
     * same list object is handed to recommendGridAdapter again.
     */
    private val featureGridList by lazy {
        mutableListOf(
            GroupRecommendFeatureModel(FeatureType.TODAY_HOT, null),
            GroupRecommendFeatureModel(FeatureType.NEW_PRODUCT_RECOMMEND, null)
        )
    }

    private val qualityShopAdapter by lazy { QualityShopAdapter() }
    private val recommendGridAdapter by lazy { FeatureGridAdapter() }
    private val industrialBeltAdapter by lazy { FeatureListAdapter() }
    private val recommendAdapter by lazy { RecommendProductAdapter() }
    private val multiGroupBuyAdapter by lazy { GroupBuyMultiAdapter() }

    @SuppressLint("SetTextI18n")
    override fun initViews(savedInstanceState: Bundle?) {
        // Maps the scroll offset to a fraction capped at 1: scrollY 150 gives 0.5 and scrollY 600
        // gives 1.0. When any part of MainActivity's view_end is visible, load-more on
        // srl_recommend is triggered from here, so paging follows the outer scroll view.
        sv.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            (activity as? MainActivity)?.let { main ->
                val percent = scrollY.toDouble() / deltaHeight
                main.mainPageScroll(if (percent > 1) 1.0 else percent)
                if (main.view_end.getLocalVisibleRect(screenRect)) {
                    main.srl_recommend.autoLoadMore()
                }
            }
        })
        // renderBanner passes HomeBannerModel items to the banner. Any other object type is
        // skipped, and its ImageView is left as it was.
        banner.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                (path as? HomeBannerModel)?.let {
                    GlideApp.with(context)
                        .load(it.bannerPicture)
                        .placeholder(R.drawable.home_banner_place_holder)
                        .into(imageView)
                }
            }
        })
        //产业带
        rv_feature_list.run {
            // The grid starts with five columns. renderIndustrialBelt later swaps in a layout
            // manager whose span matches the item count.
            val gridList = GridLayoutManager(obtainContext(), 5)
            isNestedScrollingEnabled = false
            layoutManager = gridList
            industrialBeltAdapter.run {
                // The last cell is the appended "全部" entry, so it opens the full belt list. Every
                // other cell opens the product list filtered by that belt's id.
                setOnItemClickListener { adapter, _, position ->
                    if (position == industrialBeltAdapter.data.size - 1) {
                        activity?.run {
                            startActivity(Intent(this@TabMainFragment.activity, IndustrialBeltActivity::class.java))
                        }
                    } else {
                        ProductListActivity.startActivity(obtainContext(), ProductListActivity.FEATURE_MODE, id = industrialBeltAdapter.data[position].id)
                    }
                }
            }
            adapter = industrialBeltAdapter
        }


        // Builds one decoration with 16-unit line-coloured dividers and no outer edges. Only the
        // feature grid uses it.
        GridItemDecoration.Builder(obtainContext())
            .color(R.color.line)
            .size(16)
            .showHeadDivider(false)
            .showLastDivider(false)
            .build().let { decoration ->
                //推荐专区
                rv_feature_grid.run {
                    val gridManager = GridLayoutManager(obtainContext(), 2)
                    isNestedScrollingEnabled = false
                    layoutManager = gridManager
                    adapter = recommendGridAdapter.apply {
                        // Positions other than 2 open the product list in label mode, using the
                        // cell type's title text as the label. Position 2 opens the group-buy
                        // list.
                        setOnItemClickListener { _, _, position ->
                            if (position != 2) {
                                ProductListActivity.startActivity(
                                    obtainContext(), ProductListActivity.LABEL_MODE,
                                    App.app.getString(data[position].run { reType.title() })
                                )
                            } else {
                                activity?.run {
                                    //团宗列表
                                    startActivity(Intent(this@TabMainFragment.activity, GroupBuyListActivity::class.java))
                                }
                            }
                        }
                    }
                    addItemDecoration(decoration)
                }
            }
        // Shows the two cells with empty image slots before any data arrives.
        recommendGridAdapter.setNewData(featureGridList)

        //?推荐商品
        rv_recommend_product.run {
            val linear = LinearLayoutManager(obtainContext())
            isNestedScrollingEnabled = false
            layoutManager = linear
            adapter = recommendAdapter.apply {
                // Opens the detail page for the tapped product's id.
                setOnItemClickListener { adapter, _, position ->
                    data[position].run {
                        ProductDetailActivity.gotoActivity(this.id, obtainContext())
                    }
                }
            }
            val decoration = DividerItemDecoration(obtainContext(), DividerItemDecoration.VERTICAL)
            decoration.setDrawable(ContextCompat.getDrawable(App.app, R.drawable.linear_recycler_wide_divider_shape)!!)
            addItemDecoration(decoration)
        }
        // This layout only handles paging. Pull-to-refresh for the whole page is handled by srl.
        srl_recommend.apply {
            setEnableRefresh(false)
            setEnableLoadMore(true)
            setDisableContentWhenLoading(false)
            setEnableNestedScroll(true)
            setEnableAutoLoadMore(true)
            // Requests another page only when the list is non-empty and holds whole pages. With a
            // page size of 20, 40 items load page three, while 45 or 0 items mark the end without
            // a request.
            setOnLoadMoreListener {
                if (recommendAdapter.data.isNotEmpty() && recommendAdapter.data.size % Setting.PAGE_SIZE == 0) {
                    presenter.loadMoreRecommendProduct()
                } else {
                    finishLoadMoreWithNoMoreData()
                }
            }
        }
        //?严选好店
        quality_shops_rv.run {
            layoutManager = GridLayoutManager(this@TabMainFragment.obtainContext(), 2)
            // Opens the tapped store's detail page by its storeId.
            qualityShopAdapter.setOnItemClickListener { adapter, view, position ->
                StoreDetailActivity.gotoActivity(this@TabMainFragment.obtainContext(), (qualityShopAdapter.data[position]).storeId)
            }
            adapter = qualityShopAdapter
        }

        tv_store_see_mall.setOnClickListener {
            activity?.run {
                startActivity(Intent(this@TabMainFragment.activity, AllStoreListActivity::class.java))
            }
        }

        group_buy_multi_rv.run {
            layoutManager = GridLayoutManager(this@TabMainFragment.obtainContext(), 4)
            // Every cell opens the same group-buy list, and the position is not used.
            multiGroupBuyAdapter.setOnItemClickListener { adapter, view, position ->
                activity?.run {
                    startActivity(Intent(this@TabMainFragment.activity, GroupBuyListActivity::class.java))
                }
            }
            adapter = multiGroupBuyAdapter
        }

        // A login change reloads every section.
        disposes += RxBus.register<LoginMessage>()
            .normalScheduler()
            .subscribe {
                initPage()
            }
        // A change of followed categories refreshes only the recommended list.
        disposes += RxBus.register<CareCategoryMessage>()
            .normalScheduler()
            .subscribe {
                presenter.refreshRecommendProduct()
            }
        // A network change also reloads every section.
        disposes += RxBus.register<NetChangedMessage>()
            .normalScheduler()
            .subscribe {
                initPage()
            }
        // Pull-to-refresh reloads every section. refreshList and showError stop its spinner.
        srl?.setOnRefreshListener {
            initPage()
        }
        tv_group_buy_more.setOnClickListener {
            activity?.run {
                startActivity(Intent(this@TabMainFragment.activity, GroupBuyListActivity::class.java))
            }
        }
        // Runs after all adapters and listeners are set, so presenter results land in configured
        // views.
        initPage()
    }

    /**
     * Called at startup, on pull-to-refresh, on login and on a network change. It requests every
     * section, including the first page of recommended products.
     */
    private fun initPage() {
        presenter.run {
            loadBanner()
            loadIndustrialBelt()
            loadRecommendFeatureProduct()
            refreshRecommendProduct()
            loadQualityStore()
        }
    }


    /**
     * Trims the belts to a count that fills whole rows of five once the "全部" cell is added. 12
     * belts keep 9 (10 cells, two rows), 6 keep 4 (5 cells), and 2 keep 2 on a 3-column grid (3
     * cells). With no belts, only "全部" shows, on one column.
     */
    fun renderIndustrialBelt(industrialBeltList: MutableList<IndustrialBeltModel>) {
        rv_feature_list?.run {
            val list = mutableListOf<IndustrialBeltModel>()
            //最多取9个，4到8个时只取4个，末尾再追加一个“全部”
            if (industrialBeltList.size >= 9) {
                list.addAll(industrialBeltList.subList(0, 9))
            } else if (industrialBeltList.size in 4..8) {
                list.addAll(industrialBeltList.subList(0, 4))
            } else {
                list.addAll(industrialBeltList)
            }

            // Below four belts the span is size + 1, so one row fits the kept belts plus "全部".
            // Otherwise the span is 5.
            layoutManager = GridLayoutManager(obtainContext(), if (industrialBeltList.size < 4) industrialBeltList.size + 1 else 5)
            // Id -1 marks this extra cell, and FeatureListAdapter shows a local drawable for it.
            list.add(IndustrialBeltModel(-1, "全部", "", "全部"))
            industrialBeltAdapter.setNewData(list)
        }
    }

    /**
     * Groups the incoming products by reType, keeping arrival order within each group.
     */
    fun renderRecommend(groupList: MutableList<RecommendFeatureModel>) {
        val recommendGroup = mutableMapOf<FeatureType, MutableList<RecommendFeatureModel>>()
        groupList.forEach { feature ->
            recommendGroup[feature.reType]?.run {
                add(feature)
            } ?: run {
                recommendGroup[feature.reType] = mutableListOf<RecommendFeatureModel>().apply {
                    add(feature)
                }
            }
        }

        // Copies each group into the fixed cell with the same type. Types without a cell, such as
        // GROUP_BUY, change nothing here, and a cell whose type is missing from this response
        // keeps its earlier list.
        recommendGroup.map {
            featureGridList.firstOrNull { model ->
                model.reType == it.key
            }?.apply {
                this.list = it.value
            }
        }

        // Group-buy items are taken from the full incoming list, in arrival order.
        renderGroupBuy(groupList.filter { it.reType == FeatureType.GROUP_BUY })
        recommendGridAdapter.setNewData(featureGridList)
    }

    @SuppressLint("SetTextI18n", "CheckResult")
    private fun renderGroupBuy(groupBuys: List<RecommendFeatureModel>) {
        // Hides the whole block when the list is empty; the click listener is set either way.
        ll_group_buy?.visibility = if (groupBuys.isNotEmpty()) View.VISIBLE else View.GONE
        ll_group_buy.setOnClickListener {
            activity?.run {
                //团购列表
                startActivity(Intent(this@TabMainFragment.activity, GroupBuyListActivity::class.java))
            }
        }
        // Fewer than four items show only the first one, as a single large card. Four or more show
        // exactly the first four in the 4-column grid.
        if (groupBuys.isNotEmpty()) {
            single_product_cl.visibility = if (groupBuys.size < 4) View.VISIBLE else View.GONE
            group_buy_multi_rv.visibility = if (groupBuys.size < 4) View.GONE else View.VISIBLE
            if (groupBuys.size < 4) {
                val model = groupBuys[0]
                tv_product_name.text = model.name
                // gpPrice must be non-null here. Cents become yuan text: 1200 gives "12" and 1250
                // gives "12.5". A whole value prints without decimals, and any other value prints
                // through Double.toString.
                tv_product_price.text =
                    String.format(
                        App.app.getString(R.string.format_price),
                        model.gpPrice!!.let { dollar ->
                            BigDecimal(dollar)
                                .divide(BigDecimal(100))
                                .let {
                                    val intValue = it.toDouble().toInt()
                                    if (it.toDouble() == intValue.toDouble()) {
                                        return@let BigDecimal.valueOf(intValue.toLong()).toString()
                                    }
                                    val decimal = BigDecimal(it.toDouble().toString())
                                    decimal.setScale(2)
                                    return@let decimal.toString()
                                }
                        }
                    )
                // Applies the same cent-to-yuan conversion to diffPrice, so 300 shows as "3".
                tv_product_earn.text = String.format(
                    App.app.getString(R.string.earning_price),
                    model.diffPrice.let { dollar ->
                        BigDecimal(dollar)
                            .divide(BigDecimal(100))
                            .let {
                                val intValue = it.toDouble().toInt()
                                if (it.toDouble() == intValue.toDouble()) {
                                    return@let BigDecimal.valueOf(intValue.toLong()).toString()
                                }
                                val decimal = BigDecimal(it.toDouble().toString())
                                decimal.setScale(2)
                                return@let decimal.toString()
                            }
                    }
                )
                GlideApp.with(this@TabMainFragment)
                    .load(model.img)
                    .placeholder(R.drawable.img_placeholder_225)
                    .into(img_product)
            } else {
                // subList gives only the first four items to the grid.
                multiGroupBuyAdapter.setNewData(groupBuys.subList(0, 4))
            }
        }
    }

    /**
     * The banner takes untyped items, so the list is cast here, and the image loader casts each
     * item back.
     */
    fun renderBanner(list: MutableList<HomeBannerModel>) {
        banner?.update(list as MutableList<Any>?)
    }

    /**
     * Hides the section when the list is empty. The adapter still receives the list, so old shops
     * are cleared.
     */
    fun renderQualityStore(data: MutableList<QualityStoreModel>) {
        ll_quality_shops.run {
            visibility = if (data.isNotEmpty()) View.VISIBLE else View.GONE
        }
        qualityShopAdapter.setNewData(data)
    }

    /**
     * ?推荐商品
     * */
    class RecommendProductAdapter(private val isShowRetail: Boolean = true) : BaseQuickAdapter<ProductModel, BaseViewHolder>(R.layout.item_recommend_product) {

        /**
         * Binds one product row. The advised price is hidden in every row when isShowRetail is
         * false, and also for any step-priced product.
         */
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: ProductModel) {
            GlideApp.with(mContext)
                .load(item.faceImg)
                .placeholder(R.drawable.img_placeholder_710_316)
                .into(helper.getView<ImageView>(R.id.img_face))
            // Selling points arrive separated by "|" and are shown spaced by three spaces, for
            // example "a|b" becomes "a   b". When the string is empty, the view is emptied, so a
            // recycled row does not keep another product's text.
            if (item.sellingPoint.isNotEmpty()) {
                helper.setText(R.id.tv_selling_point,
                    item.sellingPoint.split("|")
                        .joinToString(separator = "   ")
                )
            } else {
                helper.setText(R.id.tv_selling_point, "")
            }
            // tv_product_price shows showPrice as given, while the advised price and the price
            // spread are cents converted to yuan, so 3990 becomes "39.9". The spread text is then
            // passed to relativeSize with factor 0.6 over the range from its start through the
            // first "¥"; with no "¥", that range is empty.
            helper.setText(R.id.tv_product_name, item.name)
                .setText(
                    R.id.tv_total_order,
                    String.format(App.app.getString(R.string.order_total), item.salesVolume)
                )
                .setText(R.id.tv_product_price, item.showPrice)
                .setText(R.id.tv_advice_price, String.format(App.app.getString(R.string.format_price),
                    item.advisePrice.let { dollar ->
                        BigDecimal(dollar)
                            .divide(BigDecimal(100))
                            .let {
                                val intValue = it.toDouble().toInt()
                                if (it.toDouble() == intValue.toDouble()) {
                                    return@let BigDecimal.valueOf(intValue.toLong()).toString()
                                }
                                val decimal = BigDecimal(it.toDouble().toString())
                                decimal.setScale(2)
                                return@let decimal.toString()
                            }
                    }
                )).setText(R.id.tv_price_spread, (String.format(App.app.getString(R.string.format_price),
                    item.diffPrice.let { dollar ->
                        BigDecimal(dollar)
                            .divide(BigDecimal(100))
                            .let {
                                val intValue = it.toDouble().toInt()
                                if (it.toDouble() == intValue.toDouble()) {
                                    return@let BigDecimal.valueOf(intValue.toLong()).toString()
                                }
                                val decimal = BigDecimal(it.toDouble().toString())
                                decimal.setScale(2)
                                return@let decimal.toString()
                            }
                    }
                )).let { spread -> spread.relativeSize(0.6f, 0, spread.indexOf("¥") + 1) })
            helper.getView<TextView>(R.id.tv_advice_price).run {
                visibility = if (item.isStepPrice || !isShowRetail) View.GONE else View.VISIBLE
                // OR-ing the flag leaves the strike-through set once, however often a recycled row
                // is bound.
                paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    /**
     * 团购
     * */
    class GroupBuyMultiAdapter : BaseQuickAdapter<RecommendFeatureModel, BaseViewHolder>(R.layout.item_group_buy_multi) {
        override fun convert(helper: BaseViewHolder, item: RecommendFeatureModel) {
            // Earnings are advisePrice minus gpPrice in cents, and both must be non-null. toLong
            // truncates the difference to whole cents, so 2500 and 1999 give 501, shown as "5.01".
            BigDecimal(item.advisePrice!!)
                .subtract(BigDecimal(item.gpPrice!!))
                .toLong()
                .run {
                    helper.setText(
                        R.id.tv_product_earn_1,
                        String.format(
                            App.app.getString(R.string.earning_price),
                            BigDecimal(this)
                                .divide(BigDecimal(100))
                                .let {
                                    val intValue = it.toDouble().toInt()
                                    if (it.toDouble() == intValue.toDouble()) {
                                        return@let BigDecimal.valueOf(intValue.toLong()).toString()
                                    }
                                    val decimal = BigDecimal(it.toDouble().toString())
                                    decimal.setScale(2)
                                    return@let decimal.toString()
                                })
                    )
                }

            // Shows the group price in cents as yuan with the same rule, so 1999 shows as "19.99".
            helper.setText(
                R.id.tv_product_price_1,
                String.format(
                    App.app.getString(R.string.format_price),
                    item.gpPrice!!.let { price ->
                        BigDecimal(price)
                            .divide(BigDecimal(100))
                            .let {
                                val intValue = it.toDouble().toInt()
                                if (it.toDouble() == intValue.toDouble()) {
                                    return@let BigDecimal.valueOf(intValue.toLong()).toString()
                                }
                                val decimal = BigDecimal(it.toDouble().toString())
                                decimal.setScale(2)
                                return@let decimal.toString()
                            }
                    }
                ))
            GlideApp.with(mContext)
                .load(item.img)
                .placeholder(R.drawable.img_placeholder_158)
                .into(helper.getView<ImageView>(R.id.img_product))

        }
    }

    /**
     * ?推荐专区GridAdapter
     * */
    class FeatureGridAdapter : BaseQuickAdapter<GroupRecommendFeatureModel, BaseViewHolder>(R.layout.item_feature_grid) {
        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder, item: GroupRecommendFeatureModel) {
            // Only the first cell shows the countdown, and the divider view is kept only in the
            // first two cells.
            helper.setVisible(R.id.tv_current_label, helper.adapterPosition == 0)
            helper.setGone(R.id.view_line, helper.adapterPosition > 1)
            helper.setText(R.id.tv_feature_title, App.app.getString(item.reType.title()))
            helper.setText(R.id.tv_feature_desc, App.app.getString(item.reType.desc()))
            // Only the second cell gets the new-product tag image.
            with(helper.getView<ImageView>(R.id.img_product_tag)) {
                if (helper.adapterPosition == 1) {
                    setImageResource(R.drawable.new_product_tag)
                }
            }
            val tvTime = helper.getView<CountdownView>(R.id.tv_current_label)
            // When the countdown ends, it restarts from currentDaySecond. Individual ticks are
            // ignored.
            tvTime.setTimeStep(object : CountdownView.TimeStep {
                override fun over() {
                    tvTime.start(currentDaySecond)
                }

                override fun step(time: Long?) {
                }
            })
            tvTime.start(currentDaySecond)
            // The first two products of the cell feed the left and right images. A missing product
            // gives an empty source, and the placeholder is set either way.
            val recommendList = item.list
            val leftImg = if (recommendList != null && recommendList.isNotEmpty()) {
                recommendList[0].img
            } else {
                ""
            }
            val rightImg = if (recommendList != null && recommendList.isNotEmpty()
                && recommendList.size > 1
            ) recommendList[1].img else ""
            GlideApp.with(mContext)
                .load(leftImg)
                .placeholder(R.drawable.img_placeholder_158)
                .into(helper.getView<ImageView>(R.id.img_1))
            GlideApp.with(mContext)
                .load(rightImg)
                .placeholder(R.drawable.img_placeholder_158)
                .into(helper.getView<ImageView>(R.id.img_2))
        }
    }

    /**
     *?产业带适配器
     * */
    class FeatureListAdapter : BaseQuickAdapter<IndustrialBeltModel, BaseViewHolder>(R.layout.item_feature_list) {
        override fun convert(helper: BaseViewHolder, item: IndustrialBeltModel) {
            with(helper) {
                convertIndustry(item)
            }
        }

        private fun BaseViewHolder.convertIndustry(item: IndustrialBeltModel) {
            setText(R.id.tv_industrial_belt_name, item.shortName)
            // The "全部" entry from renderIndustrialBelt has id -1 and shows a local drawable. Every
            // other belt loads its own img.
            val imgSource = if (item.id == -1L) R.drawable.gengduo else item.img
            GlideApp.with(mContext)
                .load(imgSource)
                .into(getView<ImageView>(R.id.img))
        }
    }

    /**
     * ?严选好店适配器
     * */
    class QualityShopAdapter : BaseQuickAdapter<QualityStoreModel, BaseViewHolder>(R.layout.item_quality_shop) {
        override fun convert(helper: BaseViewHolder, item: QualityStoreModel) {
            with(helper) {
                setText(R.id.tv_product_name, item.storeName)
                setText(R.id.tv_product_desc, item.companySlogan)
                // Uses the same two-image pattern, filled from the store's first two products.
                val leftImg = if (item.products.isNotEmpty()) {
                    item.products[0].img
                } else ""
                val rightImg = if (item.products.isNotEmpty() && item.products.size > 1) item.products[1].img else ""
                GlideApp.with(mContext)
                    .load(leftImg)
                    .placeholder(R.drawable.img_placeholder_158)
                    .into(getView<ImageView>(R.id.img_1))
                GlideApp.with(mContext)
                    .load(rightImg)
                    .placeholder(R.drawable.img_placeholder_158)
                    .into(getView<ImageView>(R.id.img_2))
            }
        }
    }
}
