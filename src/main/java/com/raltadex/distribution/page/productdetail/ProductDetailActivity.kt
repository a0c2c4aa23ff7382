/*
 * Runs one product's detail screen: banner images, prices and earnings, spec choice, properties,
 * store block, delivery address and freight, recommended products, buying and sharing. On every
 * onResume the activity asks the presenter to load images, labels, info, specs, recommendations
 * and, when logged in, addresses; the results come back through the public render methods. Several
 * of these steps need data from another callback, so they return early until productInfo,
 * bannerImgs or the lateinit productSpecAdapter exist, and renderMinCount and showCheckSpec run
 * from both renderProductInfo and renderProductSpec. Spec choices live as isChecked flags on the
 * spec models and are copied into checkParams. Those params, the checked address and the count
 * held in the spec popup's text field feed ConfirmOrderActivity, which checkBuy reaches after the
 * login and membership card checks.
 */
package com.raltadex.distribution.page.productdetail

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.Target.SIZE_ORIGINAL
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.base.BaseFragment
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.ShareBuilder
import com.raltadex.distribution.ext.ShareManager
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.bigDivide100
import com.raltadex.distribution.ext.getFormatHtml
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.ext.statusBarHeight
import com.raltadex.distribution.ext.toJson
import com.raltadex.distribution.ext.transformColor
import com.raltadex.distribution.ext.viewGone
import com.raltadex.distribution.page.addaddress.AddAddressActivity
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.buycard.BuyCardActivity
import com.raltadex.distribution.page.confirmorder.ConfirmOrderActivity
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import com.raltadex.distribution.page.groupbuydetail.ProductState
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.tabhome.ProductModel
import com.raltadex.distribution.page.tabhome.StepPriceModel
import com.raltadex.distribution.page.user.InviteType
import com.raltadex.distribution.page.user.UserInfoModel
import com.raltadex.distribution.widget.MyLayoutManager
import com.raltadex.distribution.widget.ProductDetailWebView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogBuilder
import com.youth.banner.Banner
import com.youth.banner.loader.ImageLoader
import java.math.BigDecimal
import java.util.ArrayList
import razerdp.basepopup.BasePopupWindow

/**
 * The popups and most adapters are inner classes, so they read and write the activity's fields
 * directly (productInfo, bannerImgs, checkParams, addressList, buyCount) rather than keeping their
 * own copies.
 */
class ProductDetailActivity : BaseMvpActivity<ProductDetailPresenter>() {

    /**
     * Set by renderProductBanner. A null or empty list blocks sharing and opening the spec popup.
     * The first image's url is used for the order, the share card and the spec popup fallback
     * image.
     */
    private var bannerImgs:List<ProductImageModel>? = null
    /**
     * Built on first access and given productId, which is read lazily from the intent, so the
     * intent must be set before the presenter is first used.
     */
    override val presenter: ProductDetailPresenter by lazy {
        ProductDetailPresenter(productId, coroutineContext, this)
    }

    override val layoutRes: Int = R.layout.activity_product_detail
    /**
     * Maps each spec group id to its chosen value, at most one entry per group. confirmCheckSpec
     * overwrites entries for groups that have a checked value but never removes keys.
     */
    private val checkParams: HashMap<Long, ProductCheckSpecModel> = HashMap()
    private var buildShare: ShareBuilder?=null
    /**
     * Falls back to 0 when the intent carries no KEY_PRODUCT_ID extra.
     */
    private val productId: Long by lazy {
        intent.getLongExtra(KEY_PRODUCT_ID, 0)
    }
    /**
     * null means the label call has not answered yet, so checkBuy reloads the labels. An empty
     * list means no card is needed. A non-empty list means the user must own one of these card
     * ids.
     */
    private var productCards: List<Long>? = null
    /**
     * Mirrors the chosen count: reset to minOrder by renderProductInfo and updated by the spec
     * popup's productCount setter. This is the number shown in tv_check_spec.
     */
    private var buyCount = 0

    /**
     * Both header bars are padded by the status bar height. The navigation bar starts fully
     * transparent, and renderTitle fades it in as the page scrolls.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.rl_back).setPadding(0, statusBarHeight, 0, 0)
        val rlNavigation = findViewById<RelativeLayout>(R.id.rl_navigation)
        rlNavigation.alpha = 0f
        rlNavigation.setPadding(0, statusBarHeight, 0, 0)
        findViewById<ImageView>(R.id.img_back).setOnClickListener {
            finish()
        }
        findViewById<RelativeLayout>(R.id.rl_back).setOnClickListener {
            finish()
        }

        val banner = findViewById<Banner>(R.id.banner)
        val bLayoutParams = banner.layoutParams
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        // The banner height is set to the screen width so it is square; for example a 1080 px wide
        // screen gives a 1080 px tall banner.
        bLayoutParams.height = point.x
        banner.setImageLoader(object : ImageLoader() {
            override fun displayImage(context: Context, path: Any, imageView: ImageView) {
                // The banner is only fed through renderProductBanner, so every path is a
                // ProductImageModel and the cast holds.
                GlideApp.with(context).load((path as ProductImageModel).img).into(imageView)
            }
        })

        findViewById<RecyclerView>(R.id.rv_product_img_detail).also {
            val layoutManager = LinearLayoutManager(obtainContext())
            // Nested scrolling is off so the outer NestedScrollView does all the scrolling and
            // this list lays out in full inside it.
            it.isNestedScrollingEnabled = false
            it.layoutManager = layoutManager
            it.adapter = productDetailImageAdapter
        }

        findViewById<RecyclerView>(R.id.rv_recommend_product).also {
            val layoutManager = LinearLayoutManager(obtainContext(), RecyclerView.HORIZONTAL, false)
            it.layoutManager = layoutManager
            it.adapter = recommendAdapter.apply {
                setOnItemClickListener { adapter, view, position ->
                    val productId = (adapter.data[position] as ProductModel).id
                    gotoActivity(productId, obtainContext())
                }
            }
            val dividerItemDecoration = DividerItemDecoration(obtainContext(), RecyclerView.HORIZONTAL)
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(App.app, R.drawable.product_detail_recommend_divider_shape)!!)
            it.addItemDecoration(dividerItemDecoration)
        }

        findViewById<Button>(R.id.cb_series).setOnClickListener {
            checkPageState(PAGE_STATE_PARAMS)
        }

        findViewById<Button>(R.id.cb_detail).setOnClickListener {
            checkPageState(PAGE_STATE_DETAIL)
        }

        // Calls performCheckPageState directly, skipping the same-state check in checkPageState,
        // so the button always scrolls back to the top even while the params tab is already
        // active.
        findViewById<ImageView>(R.id.img_up).setOnClickListener {
            performCheckPageState(PAGE_STATE_PARAMS)
        }

        findViewById<NestedScrollView>(R.id.sv).setOnScrollChangeListener { v: NestedScrollView?, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int ->
            val local = IntArray(2)
            findViewById<RelativeLayout>(R.id.rl_detail).getLocationInWindow(local)
            // getLocalVisibleRect writes into rect and returns true while any part of rl_detail is
            // on screen. The lazy screen-sized rect is therefore only a reused buffer, and a
            // visible detail section selects the detail tab.
            val showDetail = findViewById<RelativeLayout>(R.id.rl_detail).getLocalVisibleRect(rect)
            val windowPoint = Point()
            windowManager.defaultDisplay.getSize(windowPoint)
            // The up button appears once the scroll passes one screen height or the end marker is
            // visible. For example, with a 1920 px tall screen, scrollY 2000 shows it.
            val showUp = scrollY > windowPoint.y || findViewById<LinearLayout>(R.id.ll_end).getLocalVisibleRect(rect)
            val pageState = if (showDetail) PAGE_STATE_DETAIL else PAGE_STATE_PARAMS
            renderUp(showUp)
            this.pageState = pageState
            renderPageState()
            renderTitle(scrollY)
        }

    }

    /**
     * Loads the HTML with a null base URL, after passing it through getFormatHtml, as UTF-8
     * text/html.
     */
    private fun loadHtml(html: String?){
        val web = findViewById<ProductDetailWebView>(R.id.web_detail)
        web.loadDataWithBaseURL(null, getFormatHtml(html), "text/html", "UTF-8", null)
    }

    /**
     * null until renderProductInfo runs. resetProduct clears it, and every method that reads it
     * first checks for null or runs only after it is set.
     */
    internal var productInfo:ProductInfoModel? = null

    /**
     * The product is reloaded each time the screen returns to the foreground, so changes made
     * elsewhere (login, buying a card, adding an address) show up.
     */
    override fun onResume() {
        super.onResume()
        resetProduct()
    }

    /**
     * Requests are issued first and the local caches are cleared afterwards. A stale share view,
     * product or address list is then not reused until the new callbacks fill them in.
     */
    private fun resetProduct(){
        presenter.loadProductImage()
        presenter.loadProductUpperLabels()
        presenter.loadProductInfo()
        presenter.loadProductSpec()
        presenter.loadRecommendProduct()
        if(AuthStore.isLogin()){
            presenter.loadUserAddress()
        } else {
            // While logged out, the address row only sends the user to login. renderAddress later
            // replaces this listener with the address popup.
            findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
                val context: Any = this@ProductDetailActivity
                if((context is BaseActivity || context is BaseFragment) && !AuthStore.isLogin()){
                    startActivity(Intent(this@ProductDetailActivity, LoginActivity::class.java))
                }
            }
        }
        buildShare = null
        productInfo = null
        addressList.clear()
    }

    /**
     * Scroll distance in pixels over which the navigation bar fades from transparent to opaque.
     */
    private val deltaHeight: Float = 300.0f

    private var pageState = PAGE_STATE_PARAMS

    private fun renderUp(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.img_up).also {
            if (it.visibility != visibility) {
                it.visibility = visibility
            }
        }

    }

    /**
     * per = scrollY / 300, capped at 1. The nav bar gets alpha per and the back bar gets 1 - per.
     * For example, scrollY 150 gives 0.5 and 0.5. The tab buttons are enabled only once nav alpha
     * exceeds 0.15, that is past 45 px of scroll.
     */
    private fun renderTitle(scrollY: Int) {
        var per = scrollY.toDouble() / deltaHeight
        if (per > 1.0) {
            per = 1.0
        }
        findViewById<RelativeLayout>(R.id.rl_navigation).let { it.alpha = per.toFloat() }
        findViewById<RelativeLayout>(R.id.rl_back).let { it.alpha = (1 - per).toFloat() }
        findViewById<Button>(R.id.cb_series).let { it.isEnabled = findViewById<RelativeLayout>(R.id.rl_navigation).alpha > 0.15f }
        findViewById<Button>(R.id.cb_detail).let { it.isEnabled = findViewById<RelativeLayout>(R.id.rl_navigation).alpha > 0.15f }
    }

    /**
     * Screen-sized initial value. The scroll listener passes it to getLocalVisibleRect, which
     * overwrites it on each call.
     */
    private val rect: Rect by lazy {
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        Rect(0, 0, point.x, point.y)
    }

    /**
     * A tap on the tab that is already active does nothing.
     */
    private fun checkPageState(pageState: Int) {
        if (this.pageState == pageState) {
            return
        }
        performCheckPageState(pageState)
    }

    /**
     * pageState is set before scrolling so the tab styling updates at once. During the smooth
     * scroll the scroll listener keeps recomputing pageState from what is visible.
     */
    private fun performCheckPageState(pageState: Int) {
        this.pageState = pageState
        when (pageState) {
            PAGE_STATE_PARAMS -> findViewById<NestedScrollView>(R.id.sv).smoothScrollTo(0, 0)
            PAGE_STATE_DETAIL -> {
                // rl_detail's top is used as the scroll offset that brings the detail section to
                // the top of the view.
                val top = findViewById<RelativeLayout>(R.id.rl_detail).top
                findViewById<NestedScrollView>(R.id.sv).smoothScrollTo(0, top)
            }
        }
        renderPageState()
    }

    /**
     * The active tab gets the checked drawable and white text, the other gets the normal drawable
     * and dark text; the two buttons are always opposite.
     */
    private fun renderPageState() {
        findViewById<Button>(R.id.cb_series).also {
            it.background = if (pageState == PAGE_STATE_PARAMS) ContextCompat.getDrawable(App.app, R.drawable.product_head__left_check_shape)!! else ContextCompat.getDrawable(App.app, R.drawable.product_head__left_normal_shape)!!
            it.setTextColor(if (pageState == PAGE_STATE_PARAMS) ContextCompat.getColor(App.app, R.color.white) else ContextCompat.getColor(App.app, R.color.dark))
        }

        findViewById<Button>(R.id.cb_detail).also {
            it.background = if (pageState == PAGE_STATE_DETAIL) ContextCompat.getDrawable(App.app, R.drawable.product_head__right_check_shape)!! else ContextCompat.getDrawable(App.app, R.drawable.product_head__right_normal_shape)!!
            it.setTextColor(if (pageState == PAGE_STATE_DETAIL) ContextCompat.getColor(App.app, R.color.white) else ContextCompat.getColor(App.app, R.color.dark))
        }
    }


    /**
     * Defaults to SALE until setProductState runs. Any other state blocks the spec row from
     * opening the spec popup.
     */
    private var productState: ProductState = ProductState.SALE

    /**
     * Fills the price and title area and decides the product state, then reruns the steps that
     * were waiting for productInfo (min count, freight, spec summary, buy info). Amounts pass
     * through bigDivide100 before formatting.
     */
    fun renderProductInfo(data: ProductInfoModel) {

        findViewById<RelativeLayout>(R.id.rl_bottom).visibility = View.VISIBLE

        productInfo = data
        findViewById<TextView>(R.id.tv_normal_price).apply {
            text = String.format(App.app.getString(R.string.format_price), data.currentPrice.bigDivide100())
        }

        findViewById<TextView>(R.id.tv_retail_price).apply {
            text = String.format(App.app.getString(R.string.ratail_price), data.advisePrice.bigDivide100())
            // OR keeps the existing paint flags and only adds the strike-through.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }


        findViewById<TextView>(R.id.tv_product_title).text = data.goodsName
        // Pipe-separated selling points are shown with middle dots; for example "fast|light"
        // becomes "fast · light".
        findViewById<TextView>(R.id.tv_selling_point).text = if(data.sellingPoint.isNullOrEmpty()) "" else data.sellingPoint.split("|").joinToString(" · ")

        findViewById<TextView>(R.id.tv_share_earning).text = String.format(App.app.getString(R.string.earning_price), data.shareEarn.bigDivide100())

        findViewById<TextView>(R.id.tv_buy_earning).text = String.format(App.app.getString(R.string.earning_price), data.diffPrice.bigDivide100())

        // Stock is checked before deletion. With stockNum 5 and minOrder 10 the state is
        // OUT_OF_STOCK even if isDelete is also true; otherwise the server status is used.
        setProductState(
                when {
                    data.stockNum < data.minOrder -> ProductState.OUT_OF_STOCK
                    data.isDelete -> ProductState.DELETE
                    else -> data.status
                })
        // Resets the count to the minimum order whenever product info arrives.
        buyCount = data.minOrder
        findViewById<ConstraintLayout>(R.id.cl_product_detail_store).also {
            it.visibility = if (data.isExtendStoreProduct) View.VISIBLE else View.GONE
        }

        if(data.isExtendStoreProduct){
            // shopInfo is asserted non-null whenever isExtendStoreProduct is true.
            renderStoreInfo(data.shopInfo!!)
        }
        renderMinCount()
        queryFreight()
        showCheckSpec()
        // Sharing needs a login and at least one banner image, because the share card uses the
        // first image. When both hold, the presenter is asked for the QR code; showQRCode then
        // takes a bitmap and builds the share view.
        findViewById<RelativeLayout>(R.id.rl_share).apply {
            setOnClickListener {
                val context: Any = this@ProductDetailActivity
                if (context is BaseActivity || context is BaseFragment) {
                    if (!AuthStore.isLogin()) {
                        startActivity(Intent(this@ProductDetailActivity, LoginActivity::class.java))
                        return@setOnClickListener
                    } else if(bannerImgs.isNullOrEmpty()){
                        return@setOnClickListener
                    }
                    presenter.loadQRCode()
                }
            }
        }
        renderBuyInfo()
    }

    /**
     * Fills the store card. Each count is coloured red over its first N characters, where N is the
     * digit count of the number; for example weekAdd 12 colours characters 0 to 2. This assumes
     * the format string puts the number first.
     */
    private fun renderStoreInfo(shopInfo: StoreInfoModel){
        GlideApp.with(obtainContext()).load(shopInfo.companyLogo)
                .circleCrop()
                .into(findViewById<ImageView>(R.id.img_store_logo))
        findViewById<TextView>(R.id.tv_store_name).let {
            it.text = shopInfo.shopName
        }

        findViewById<TextView>(R.id.tv_store_desc).let {
            it.text = shopInfo.companyDesc
        }

        findViewById<TextView>(R.id.tv_new_shelf).also {
            val str = String.format(App.app.getString(R.string.new_shelf_desc), shopInfo.weekAdd)
            it.text = str.transformColor(ContextCompat.getColor(App.app, R.color.primary_red), 0, shopInfo.weekAdd.toString().length)
        }

        findViewById<TextView>(R.id.tv_stock_product).also {
            val str = String.format(App.app.getString(R.string.product_sale_count_desc),shopInfo.salesNum)
            it.text = str.transformColor(ContextCompat.getColor(App.app, R.color.primary_red), 0, shopInfo.salesNum.toString().length)
        }

        findViewById<TextView>(R.id.tv_saled_count).also {
            val str = String.format(App.app.getString(R.string.store_saled_count), shopInfo.alreadySaleNum)
            it.text = str.transformColor(ContextCompat.getColor(App.app, R.color.primary_red), 0, shopInfo.alreadySaleNum.toString().length)
        }
        // Opens the store page with the shop id from this product's shopInfo.
        findViewById<TextView>(R.id.tv_into_store).setOnClickListener {
            val context: Any = this@ProductDetailActivity
            if(context is BaseActivity || context is BaseFragment){
                StoreDetailActivity.gotoActivity(obtainContext(), shopInfo.shopId)
            }
        }
    }

    /**
     * Shows either the stepped price block or the normal block, never both, based on isStepPrice.
     * Minimum order and sales text go into whichever block is visible.
     */
    private fun renderBuyInfo(){
        productInfo?.also {
            findViewById<LinearLayout>(R.id.ll_step_price_buy_info).also {p->
                p.visibility = if(it.isStepPrice) View.VISIBLE else View.GONE
            }
            findViewById<LinearLayout>(R.id.ll_normal_buy_info).also {p->
                p.visibility = if(it.isStepPrice) View.GONE else View.VISIBLE
            }

            if(it.isStepPrice){
                findViewById<RecyclerView>(R.id.rv_step_price).also {p->
                    val glManager = GridLayoutManager(obtainContext(), 3)
                    p.isNestedScrollingEnabled = false
                    p.layoutManager = glManager
                    p.adapter = productStepPriceAdapter
                    productStepPriceAdapter.setNewData(it.stepPriceList)
                }
                findViewById<TextView>(R.id.tv_step_min_count).also {p->
                    p.text = String.format(App.app.getString(R.string.min_count), it.minOrder, it.minOrderUnit)
                }

                findViewById<TextView>(R.id.tv_step_order_sales).also {p->
                    p.text = String.format(App.app.getString(R.string.product_detail_sales_count), it.salesVolume)
                }
            } else {
                findViewById<TextView>(R.id.tv_min_count).also {p->
                    p.text = String.format(App.app.getString(R.string.min_count), it.minOrder, it.minOrderUnit)
                }

                findViewById<TextView>(R.id.tv_order_sales).also {p->
                    p.text = String.format(App.app.getString(R.string.product_detail_sales_count), it.salesVolume)
                }
            }

        }
    }

    /**
     * Building the spec popup's content binds productSpecAdapter, so the popup is touched only
     * after the adapter exists. Setting the popup's min count also resets its count and, through
     * the productCount setter, buyCount, the summary and the step price.
     */
    private fun renderMinCount(){
        if(productInfo == null || !::productSpecAdapter.isInitialized){
            return
        }
        productSpecPop.renderMinCount(productInfo!!.minOrder,productInfo!!.minOrderUnit)
    }

    /**
     * The card-only tags show whenever the product lists any card ids. productCards keeps just the
     * ids for checkBuy and checkCard, and channel names are joined with two spaces.
     */
    fun renderProductLabel(data: ProductUpperLabelsModel) {

        findViewById<TextView>(R.id.tv_product_special_tag).also {
            it.visibility = viewGone(data.cardIds.isNotEmpty())
        }

        findViewById<TextView>(R.id.tv_step_product_special_tag).also {
            it.visibility = viewGone(data.cardIds.isNotEmpty())
        }

        productCards = data.cardIds.map {
            it.id
        }

        findViewById<TextView>(R.id.tv_channel).also {
            it.text = if(data.channels.isNotEmpty()) data.channels.joinToString("  "){channelLabel->
                channelLabel.name
            } else ""
        }

        // The share earning stays INVISIBLE, keeping its space, unless a user is loaded, its
        // userType is above 1 and the product has card ids.
        val isVip = if(user != null && user!!.userType > 1 && data.cardIds.isNotEmpty()){
            true
        } else {
            false
        }

        findViewById<TextView>(R.id.tv_share_earning).also {
            it.visibility = if (!isVip){ View.INVISIBLE } else View.VISIBLE
        }
    }




    /**
     * Created on the first renderProductSpec call. Whether it is initialized is the readiness
     * check used by renderMinCount, checkShowPop, showCheckSpec, showSpecPopImg and
     * checkSpecParam.
     */
    private lateinit var productSpecAdapter: ProductSpecAdapter


    /**
     * Builds the section list with a header entry and a content entry per spec, sorted by keySort.
     * For example, Color (keySort 2) and Size (keySort 1) give [Size header, Size, Color header,
     * Color].
     */
    fun renderProductSpec(data: ProductSpecResultModel) {
        val newData = mutableListOf<ProductSpecSectionModel>()
        data.specs.sortedBy { it.keySort }.forEach {
            newData.add(ProductSpecSectionModel(true, it.name, null))
            newData.add(ProductSpecSectionModel(false, it.name, it))
        }

        // The ";" separator is added only when there is more than one property. Two properties
        // render as "a:1; b:2; ", a single one as "a:1 ".
        val dot = if (data.properties.size > 1) ";" else ""
        findViewById<TextView>(R.id.tv_property).text = data.properties.joinToString("", transform = {
            "${it.name}:${it.value}$dot "
        })
        propertiesAdapter.setNewData(data.properties)

        findViewById<LinearLayout>(R.id.ll_properties).setOnClickListener {
            propertiesPop.showPopupWindow()
        }

        // The adapter is created once. Later loads only swap its data through setNewData, so the
        // spec popup, which bound this adapter, keeps working.
        if (!::productSpecAdapter.isInitialized) {
            productSpecAdapter = ProductSpecAdapter(newData)
        }

        // Each value gets its group id in superId so checkSpecParam can find the group from a
        // tapped value. The first value of every group is pre-checked, so each reload resets the
        // choices to the first option.
        newData.forEach {
            val item = it.productSpecModel
            if (item == null || item.values.isEmpty()) return@forEach
            item.values.forEach {
                it.superId = item.id
            }
            item.values[0].isChecked = true
        }

        // Runs after the defaults are checked so checkParams and the popup image reflect them
        // before the list is shown.
        confirmCheckSpec(newData)
        showSpecPopImg()
        productSpecAdapter.setNewData(newData)

        // Only the spec row checks productState; the buy button opens the popup in any state.
        findViewById<LinearLayout>(R.id.ll_spec).setOnClickListener {
            if (productState != ProductState.SALE) return@setOnClickListener
            checkShowPop()
        }

        findViewById<RelativeLayout>(R.id.rl_buy).setOnClickListener {
            checkShowPop()
        }

        renderMinCount()
        showCheckSpec()
    }

    /**
     * For each content entry the first checked value becomes that group's entry, stored with
     * keySort so gotoConfirmOrder can order the params. Groups with no checked value keep any
     * earlier entry.
     */
    private fun confirmCheckSpec(data: MutableList<ProductSpecSectionModel>){
        data.forEach {
            if (it.productSpecModel == null) return@forEach
            val paramModel = it.productSpecModel.values.filter { paramModel->
                paramModel.isChecked
            }.firstOrNull()
            paramModel?.also {param->
                checkParams[it.productSpecModel.id] = ProductCheckSpecModel(param.value, it.productSpecModel.id, param.id, it.productSpecModel.keySort)
            }
        }
    }


    /**
     * Login comes first. If labels have not loaded, they are reloaded, and renderProductLabel does
     * not resume the purchase, so the user must tap again. If the product needs a card, the user's
     * cards are fetched and checkCard decides. Otherwise the order opens directly.
     */
    internal fun checkBuy() {
        val context: Any = this
        if (context is BaseActivity || context is BaseFragment) {
            if (!AuthStore.isLogin()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else if (productCards == null) {
                presenter.loadProductUpperLabels()
            } else if (productCards!!.isNotEmpty()) {
                presenter.loadUserCard()
            } else {
                gotoConfirmOrder()
            }
        }
    }

    /**
     * Returns quietly if labels or product info are missing. A single matching id between the
     * user's cards and the product's card ids is enough to go to the order; otherwise the user is
     * sent to buy a card.
     */
    fun checkCard(data: CardListModel) {
        if (productCards == null) {
            return
        }
        if (productInfo == null) {
            return
        }
        val isHave = data.cardList.filter { card ->
            productCards!!.any { supCardId -> supCardId == card.id }
        }.run { this.isNotEmpty() }

        if (isHave) {
            gotoConfirmOrder()
        } else {
            BuyCardActivity.gotoActivity(productId, obtainContext())
        }

    }

    /**
     * Dismisses the popup, then passes the params sorted by keySort, the checked address (null if
     * none), the popup count and productInfo. The shared productInfo's img is overwritten with the
     * first banner image before it is passed on.
     */
    private fun gotoConfirmOrder() {
        productSpecPop.dismiss()
        val address = addressAdapter.data.find {
            it.isCheck
        }
        ConfirmOrderActivity.gotoActivity(obtainContext(), ArrayList(checkParams.values).apply { sortBy { it.sort } },
                productInfo!!.also {
                    if(!bannerImgs.isNullOrEmpty()){
                        it.img = bannerImgs!![0].img
                    }

                }, address, productSpecPop.productCount, true);
    }

    /**
     * The popup opens only when specs have loaded and at least one banner image exists.
     */
    private fun checkShowPop() {
        if (!::productSpecAdapter.isInitialized) {
            return
        }
        if(bannerImgs.isNullOrEmpty())
            return

        productSpecPop.showPopupWindow()


    }

    /**
     * Builds a comma-joined summary of the chosen value name per spec group, in list order. A
     * group with no entry in checkParams contributes an empty name.
     */
    private fun showCheckSpec() {
        if (!::productSpecAdapter.isInitialized || productInfo == null) {
            return
        }
        val params = productSpecAdapter.data.filter {
            !it.isHeader
        }
        val paramStr = params.map {
            checkParams[it.productSpecModel!!.id]
        }.joinToString(",") {
            it?.paramName ?: ""
        }

        val buyCount = if (productSpecPop.productCount < productInfo!!.minOrder) productInfo!!.minOrder else productSpecPop.productCount

        findViewById<TextView>(R.id.tv_check_spec).apply {
            text = String.format(App.app.getString(R.string.product_check_desc), paramStr, this@ProductDetailActivity.buyCount)
        }
    }


    /**
     * A negative maxArea marks an open-ended top tier and uses the "max" format. productInfo is
     * asserted, which holds because renderBuyInfo binds this adapter only after productInfo is
     * set.
     */
    inner class ProductStepPriceAdapter : BaseQuickAdapter<StepPriceModel, BaseViewHolder>(R.layout.item_prodcut_step_price) {
        override fun convert(helper: BaseViewHolder, item: StepPriceModel?) {
            item?.also {
                helper.setText(R.id.tv_price, String.format(App.app.getString(R.string.format_price), it.areaPrice.bigDivide100()))
                        .setText(R.id.tv_count_range, if (it.maxArea < 0) String.format(App.app.getString(R.string.max_step_range), it.minArea, productInfo!!.minOrderUnit) else String.format(App.app.getString(R.string.product_count_range), it.minArea, it.maxArea, productInfo!!.minOrderUnit))
            }
        }

    }

    private val productStepPriceAdapter: ProductStepPriceAdapter by lazy {
        ProductStepPriceAdapter()
    }


    /**
     * Stores the images before updating the banner. showSpecPopImg is retried because it may have
     * had no fallback image earlier.
     */
    fun renderProductBanner(list:List<ProductImageModel>){
        bannerImgs = list
        findViewById<Banner>(R.id.banner).update(list)
        showSpecPopImg()
    }

    /**
     * A non-empty detailMap is rendered as HTML in the web view; otherwise the web view is hidden
     * and the image list is used.
     */
    fun renderProductDetailImg(detail: ProductImageWrapper){
        findViewById<ProductDetailWebView>(R.id.web_detail).visibility = if(!detail.detailMap.isNullOrEmpty()) View.VISIBLE else View.GONE
        if(detail.detailMap.isNullOrEmpty())
            productDetailImageAdapter.setNewData(detail.imgs)
        else
            loadHtml(detail.detailMap)
    }

    fun renderRecommendProduct(list: List<ProductModel>) {
        recommendAdapter.setNewData(list)
    }

    /**
     * Looks only at the first spec group's checked value. It shows that value's image, falls back
     * to the first banner image, and leaves the popup image unchanged when neither exists.
     */
    private fun showSpecPopImg(){
        if(!::productSpecAdapter.isInitialized){
            return
        }
        productSpecAdapter.data.firstOrNull {
            !it.isHeader
        }?.also {
            it.productSpecModel?.values?.firstOrNull { value -> value.isChecked }?.also { checkedModel ->
                when {
                    !TextUtils.isEmpty(checkedModel.img) -> productSpecPop.showCheckImg(checkedModel.img!!)
                    !bannerImgs.isNullOrEmpty()-> productSpecPop.showCheckImg(bannerImgs!!.get(0).img)
                    else -> return@also
                }

            }
        }
    }

    /**
     * Each content row gets a fresh child adapter on every bind, so its click listener always sees
     * the current values of item.t. Taps go to checkSpecParam.
     */
    inner class ProductSpecAdapter(data: MutableList<ProductSpecSectionModel>) : BaseSectionQuickAdapter<ProductSpecSectionModel, BaseViewHolder>(R.layout.item_product_spec_container, R.layout.item_product_spec_header, data) {
        override fun convertHead(helper: BaseViewHolder, item: ProductSpecSectionModel) {
            helper.setText(R.id.tv_product_spec_title, item.header)
        }

        override fun convert(helper: BaseViewHolder, item: ProductSpecSectionModel) {
            helper.getView<RecyclerView>(R.id.rv_item_spec).apply {
                layoutManager = MyLayoutManager()
                adapter = ProductSpecItemAdapter().apply {
                    setNewData(item.t.values)
                    setOnItemClickListener { adapter, view, position ->
                        checkSpecParam(adapter.data[position] as ProductParamsModel)
                    }
                }
            }
        }
    }

    /**
     * Finds the tapped value's group by superId, unchecks every value there and checks the tapped
     * one, so each group keeps one checked value. It swaps the popup image if the value has one,
     * rebinds, then rebuilds checkParams and the summary.
     */
    internal fun checkSpecParam(model: ProductParamsModel){
        if(!::productSpecAdapter.isInitialized)
            return
        productSpecAdapter.data.find {
            !it.isHeader && it.productSpecModel!!.id == model.superId
        }?.also {
            it.productSpecModel?.also {specModel ->
                specModel.values.forEach {sub->
                    sub.isChecked = false
                }

                specModel.values.find {
                    it.id == model.id
                }?.also {
                    if (!TextUtils.isEmpty(it.img)) {
                        productSpecPop.showCheckImg(it.img!!)
                    }
                    it.isChecked = true
                }
                productSpecAdapter.notifyDataSetChanged()
            }
        }

        confirmCheckSpec(productSpecAdapter.data)
        showCheckSpec()

    }

    /**
     * Checked values get the red outline and text; all others get the normal style.
     */
    class ProductSpecItemAdapter : BaseQuickAdapter<ProductParamsModel, BaseViewHolder>(R.layout.item_product_spec) {

        override fun convert(helper: BaseViewHolder, item: ProductParamsModel) {
            helper.setText(R.id.tv_spec_params_name, item.value)
                    .setBackgroundRes(R.id.tv_spec_params_name, if (item.isChecked) R.drawable.product_spec_item_check_shape else R.drawable.product_spec_item_normal_shape)
                    .setTextColor(R.id.tv_spec_params_name, if (item.isChecked) ContextCompat.getColor(App.app, R.color.primary_red) else ContextCompat.getColor(App.app, R.color.dark))
        }

    }

    /**
     * Holds the same item objects the address adapter shows, so isCheck flags set by the popup are
     * what queryFreight and gotoConfirmOrder read.
     */
    private var addressList: MutableList<UserAddressModel> = mutableListOf()

    private val addressPop: AddressPop by lazy {
        AddressPop()
    }

    private val propertiesPop: PropertiesPop by lazy {
        PropertiesPop()
    }

    private val addressAdapter: AddressAdapter by lazy {
        AddressAdapter()
    }

    /**
     * Replaces the address list. The default address, if any, is pre-checked and its text shown,
     * which triggers a freight query. The address row now opens the picker.
     */
    fun renderAddress(list: List<UserAddressModel>?) {
        addressList.clear()
        if (!list.isNullOrEmpty()) {
            addressList.addAll(list)
        }
        val model = list?.find {
            it.isDefault
        }

        if(model != null) {
            findViewById<TextView>(R.id.tv_address).text = model.info
            model.isCheck = true
            renderAddressItem(model)
        }
        addressAdapter.setNewData(addressList)

        findViewById<LinearLayout>(R.id.ll_address).setOnClickListener {
            addressPop.showPopupWindow()
        }

    }

    /**
     * Shows the chosen address and requests freight for it.
     */
    internal fun renderAddressItem(item: UserAddressModel) {
        findViewById<TextView>(R.id.tv_address).text = item.info
        queryFreight()
    }

    /**
     * Any positive freight is formatted as a price; zero or below shows the free-freight text.
     */
    fun renderFreight(freight: Long) {
        findViewById<TextView>(R.id.tv_freight).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_freight).text = if (freight > 0) {
            String.format(App.app.getString(R.string.product_freight_price), freight.bigDivide100())
        } else {
            App.app.getString(R.string.free_freight)
        }
    }

    /**
     * Needs both product info and addresses. Freight is queried for the checked address's province
     * using minOrder, not the count chosen in the popup.
     */
    private fun queryFreight() {
        if (productInfo == null || addressList.isEmpty()) return
        val item = addressList.find {
            it.isCheck
        }
        if(item != null)
            presenter.queryFreight(item.province,productId, productInfo!!.minOrder, productInfo!!.freight)

    }


    internal val productSpecPop: ProductSpecPop by lazy {
        ProductSpecPop()
    }
    /**
     * Bottom sheet for choosing specs and a count. It shares productSpecAdapter with the page, so
     * ticks made here also update the page summary.
     */
    inner class ProductSpecPop : BasePopupWindow(obtainContext()) {

        private lateinit var view: View
        private var minCount:Int = 0
        override fun onCreateContentView(): View {
            return createPopupById(R.layout.pop_product_spec).also { pop ->
                view = pop
                setPopupGravity(Gravity.BOTTOM)
                pop.findViewById<RecyclerView>(R.id.rv_spec).also {
                    it.layoutManager = LinearLayoutManager(obtainContext())
                    it.adapter = productSpecAdapter
                }
                pop.findViewById<TextView>(R.id.tv_sub).setOnClickListener {
                    // The count cannot go below the product's minimum. For example, with a min of
                    // 10 and a count of 10, tapping minus leaves it at 10.
                    if(productSpecPop.productCount - 1 >= minCount){
                        productSpecPop.productCount -= 1
                    }
                }

                pop.findViewById<TextView>(R.id.tv_add).setOnClickListener {
                    productSpecPop.productCount += 1
                }

                // Tapping the count opens the separate edit popup instead of the keyboard.
                pop.findViewById<TextView>(R.id.et_count).setOnClickListener {
                    editPop.showPopupWindow()
                }

                pop.findViewById<Button>(R.id.btn_confirm).setOnClickListener {
                    checkBuy()
                }

                pop.findViewById<ImageView>(R.id.img_dismiss).setOnClickListener {
                    dismiss()
                }
            }
        }

        /**
         * Stores the minimum and resets the count to it. The setter side effects (buyCount,
         * summary, step price) run here too.
         */
        fun renderMinCount( minCount:Int, unit:String){
            this.minCount = minCount
            productCount = minCount
            view.findViewById<TextView>(R.id.tv_min_count).text = String.format(App.app.getString(R.string.product_spec_min_count),minCount, unit)
            view.findViewById<TextView>(R.id.et_count).text = minCount.toString()
        }

        fun showCheckImg(img: String) {
            view.findViewById<RelativeLayout>(R.id.rl_img_check).visibility = View.VISIBLE
            GlideApp.with(obtainContext()).load(img).placeholder(R.drawable.img_placeholder_225).into(
                    view.findViewById<ImageView>(R.id.img_check_product))
        }



        /**
         * The text field is the only store of the count. "12" reads as 12, "12.7" is truncated to
         * 12, and empty or non-numeric text reads as 0.
         */
        var productCount: Int
            get() {
                return (view.findViewById<TextView>(R.id.et_count).text.toString()).run {
                    try {
                        this.toBigDecimal().toInt()
                    } catch (e:Exception){
                        0
                    }
                }
            }
            set(cnt) {
                // Writing the count also updates buyCount, the page summary and the current tier
                // price, keeping all three in step.
                view.findViewById<TextView>(R.id.et_count).text = cnt.toString()
                buyCount = cnt
                showCheckSpec()
                checkStepPrice(cnt)
            }

        /**
         * The price comes from buyCountPrice(count). The tier shown is the first whose minArea ≤
         * count ≤ max, with a negative maxArea treated as Int.MAX_VALUE. With tiers 1–9 and
         * 10–(−1), count 15 picks the second one. If no tier matches, the previous range text
         * stays.
         */
        private fun checkStepPrice(count: Int){
            productInfo?.also {
                val tvStepCount = view.findViewById<TextView>(R.id.tv_current_count_range)
                val tvProductPrice = view.findViewById<TextView>(R.id.tv_current_price)
                tvStepCount.visibility = if(it.isStepPrice) View.VISIBLE else View.GONE
                tvProductPrice.also { tv ->
                    tv.text = String.format(App.app.getString(R.string.format_price), it.buyCountPrice(count).bigDivide100())
                }

                it.stepPriceList?.find {stepPrice->
                    val minArea = stepPrice.minArea
                    val max = if(stepPrice.maxArea < 0 ){
                        Int.MAX_VALUE
                    } else {
                        stepPrice.maxArea
                    }

                    !(minArea > count || max < count)
                }?.also {stepPrice->
                    tvStepCount.text = if(stepPrice.maxArea < 0 )
                        String.format(App.app.getString(R.string.product_pop_max_count_range), stepPrice.minArea, it.minOrderUnit)
                    else
                        String.format(App.app.getString(R.string.product_pop_count_range), stepPrice.minArea, stepPrice.maxArea, it.minOrderUnit)
                }
            }

        }
    }

    /**
     * Picker for delivery addresses. Choosing one unchecks all, checks the tapped item, closes the
     * popup and reruns freight. Adding an address returns through onActivityResult, which reloads
     * the list.
     */
    inner class AddressPop : BasePopupWindow(obtainContext()) {

        override fun onCreateContentView(): View {
            return createPopupById(R.layout.pop_address).also { pop ->
                setPopupGravity(Gravity.BOTTOM)
                pop.findViewById<RecyclerView>(R.id.rv_address).also {
                    it.layoutManager = LinearLayoutManager(obtainContext())
                    it.adapter = addressAdapter.apply {
                        setOnItemClickListener { adapter, view, position ->
                            val item = adapter.data[position] as UserAddressModel
                            addressList.forEach {
                                it.isCheck = false
                            }
                            item.isCheck = true
                            notifyDataSetChanged()
                            addressPop.dismiss()
                            renderAddressItem(item)
                        }
                    }
                    it.addItemDecoration(DividerItemDecoration(obtainContext(), DividerItemDecoration.VERTICAL))
                }
                pop.findViewById<Button>(R.id.btn_add_address).setOnClickListener {
                    val intent = Intent(obtainContext(), AddAddressActivity::class.java)
                    startActivityForResult(intent, AddAddressActivity.ADD_ADDRESS_REQUEST_CODE)
                }

                pop.findViewById<ImageView>(R.id.img_dismiss).setOnClickListener {
                    dismiss()
                }
            }
        }
    }


    /**
     * Read-only list of the product properties set in renderProductSpec.
     */
    inner class PropertiesPop : BasePopupWindow(obtainContext()) {

        override fun onCreateContentView(): View {
            return createPopupById(R.layout.pop_product_properties).also { pop ->
                setPopupGravity(Gravity.BOTTOM)
                pop.findViewById<RecyclerView>(R.id.rv_properties).also {
                    it.layoutManager = LinearLayoutManager(obtainContext())
                    it.adapter = propertiesAdapter
                }


                pop.findViewById<ImageView>(R.id.img_dismiss).setOnClickListener {
                    dismiss()
                }
            }
        }
    }

    /**
     * Name, phone and address turn red and the icons switch to their checked versions for the item
     * whose isCheck is true.
     */
    class AddressAdapter : BaseQuickAdapter<UserAddressModel, BaseViewHolder>(R.layout.pop_item_address) {

        override fun convert(helper: BaseViewHolder, item: UserAddressModel) {
            item.toJson()
            helper.setImageResource(R.id.img_check, if (item.isCheck) R.drawable.yigouxuan else R.drawable.weigouxuan)
                    .setImageResource(R.id.img_address, if (item.isCheck) R.drawable.address_checked else R.drawable.address_normal)
                    .setTextColor(R.id.tv_name, if (item.isCheck) ContextCompat.getColor(App.app, R.color.primary_red) else ContextCompat.getColor(App.app, R.color.dark))
                    .setTextColor(R.id.tv_phone, if (item.isCheck) ContextCompat.getColor(App.app, R.color.primary_red) else ContextCompat.getColor(App.app, R.color.dark))
                    .setTextColor(R.id.tv_address, if (item.isCheck) ContextCompat.getColor(App.app, R.color.primary_red) else ContextCompat.getColor(App.app, R.color.dark))
                    .setText(R.id.tv_name, item.name)
                    .setText(R.id.tv_phone, item.phone)
                    .setText(R.id.tv_address, item.info)
        }
    }

    class ProductPropertiesAdapter : BaseQuickAdapter<ProductPropertyModel, BaseViewHolder>(R.layout.pop_item_product_properties) {

        override fun convert(helper: BaseViewHolder, item: ProductPropertyModel) {
            helper.setText(R.id.tv_property_name, item.name)
                    .setText(R.id.tv_property_value, item.value)
        }
    }

    private val productDetailImageAdapter: ProductDetailImageAdapter by lazy {
        ProductDetailImageAdapter()
    }

    private val propertiesAdapter: ProductPropertiesAdapter by lazy {
        ProductPropertiesAdapter()
    }

    /**
     * SIZE_ORIGINAL loads each detail image at its full pixel size, not scaled to the view.
     */
    class ProductDetailImageAdapter : BaseQuickAdapter<ProductImageModel, BaseViewHolder>(R.layout.item_product_detail_img) {

        override fun convert(helper: BaseViewHolder, item: ProductImageModel?) {
            GlideApp.with(mContext)
                    .asDrawable()
                    .override(SIZE_ORIGINAL)
                    .load(item?.img)
                    .placeholder(R.drawable.img_placeholder_348)
                    .into(helper.getView<ImageView>(R.id.img))
        }
    }

    private val recommendAdapter: RecommendProductAdapter by lazy {
        RecommendProductAdapter()
    }
    /**
     * tv_ratail shows advisePrice minus currentPrice. For example, 5000 and 3500 give 1500 before
     * bigDivide100. Everything up to and including "¥" is shrunk to 60% size; if "¥" is absent the
     * range is empty.
     */
    class RecommendProductAdapter : BaseQuickAdapter<ProductModel, BaseViewHolder>(R.layout.item_product_detail_recommend) {
        override fun convert(helper: BaseViewHolder, item: ProductModel?) {
            item?.also {
                val retail = BigDecimal(it.advisePrice)
                val current = BigDecimal(it.currentPrice)
                val result = retail.subtract(current).toLong()
                val retailStr = String.format(App.app.getString(R.string.format_price), result.bigDivide100())
                helper.setText(R.id.tv_ratail, retailStr.relativeSize(0.6f, 0, retailStr.indexOf("¥") + 1))
                        .setText(R.id.tv_price, String.format(App.app.getString(R.string.format_price), it.currentPrice.bigDivide100()))
                        .setText(R.id.tv_name, it.name)
                GlideApp.with(mContext)
                        .load(it.img)
                        .placeholder(R.drawable.img_placeholder_225)
                        .into(helper.getView<ImageView>(R.id.img_product))
            }
        }

    }

    /**
     * Read from App each time, so it reflects the current login.
     */
    private val user: UserInfoModel?
        get() {
            return App.app.userInfo
        }
    /**
     * Uses the first invitation of type NORMAL as the invite code, if any. The share card is built
     * from productInfo and the first banner image, both asserted non-null. The built share is kept
     * so onDestroy can dismiss it.
     */
    fun showQRCode(qrCode: Bitmap) {
        val shareManager = ShareManager.instance
        val userInfo = user
        var inviteStr : String? = null
        userInfo?.also {
            inviteStr = it.invitationList?.firstOrNull {
                it.invitationType == InviteType.NORMAL
            }?.invitation
        }
        var builder = ShareManager.ProductShareBuilder(obtainContext()).apply {
            product = productInfo!!.toShareModel(bannerImgs!![0].img)
            this.userInfo = userInfo
            this.qrCode = qrCode
            inviteCode = inviteStr
            showEarn = true
            build()
        }
        buildShare = shareManager.buildShare(builder)
        buildShare?.show()
    }

    /**
     * Dismisses any open share view so it does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        buildShare?.dismiss()
        buildShare = null;
    }

    companion object {
        private const val KEY_PRODUCT_ID: String = "KEY_PRODUCT_ID"
        private const val PAGE_STATE_DETAIL = 1
        private const val PAGE_STATE_PARAMS = 0

        /**
         * The only shown way to open this screen; it puts the product id where the productId field
         * reads it.
         */
        fun gotoActivity(productId: Long, context: Context) {
            val intent = Intent(context, ProductDetailActivity::class.java)
            intent.putExtra(KEY_PRODUCT_ID, productId)
            context.startActivity(intent)
        }
    }


    /**
     * The factory object is passed as lazy's initializer, so it runs once, on the first tap on the
     * count field.
     */
    private val editPop: GroupBuyDetailActivity.EditProductPop by lazy(ProductDetailActivityEditPopFactory(this))
    private val editProductCountDialog: QMUIDialog by lazy { EditProductCountDialogBuilder(obtainContext()).create() }


    /**
     * Any state other than SALE shows the error button with that state's text. productState is
     * stored last, for the spec row check.
     */
    private fun setProductState(value: ProductState) {
        findViewById<Button>(R.id.tv_buy_error).also {
            it.visibility = if (value != ProductState.SALE) View.VISIBLE else View.GONE
            if (value != ProductState.SALE) {
                it.text = App.app.getString(value.displayStrRes())
            }
        }
        this.productState = value
    }

    /**
     * Only the result code is checked. Any result equal to AddAddressActivity.KEY_RESULT_CODE
     * reloads addresses and skips the superclass handling.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == AddAddressActivity.KEY_RESULT_CODE) {
            presenter.loadUserAddress()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Dialog content with minus and plus buttons around a number field. Empty text reads as 0, and
     * minus stops at 0, so 0 stays 0.
     */
    class EditProductCountDialogBuilder(context: Context) : CustomerDialog(context, R.layout.dialog_edit_product_count) {

        var goodsCount: Int
            get() {
                val countStr = view.findViewById<EditText>(R.id.et_number).text.toString()
                if (countStr.isEmpty()) {
                    return 0
                }
                return Integer.parseInt(countStr)
            }
            set(count) {
                view.findViewById<EditText>(R.id.et_number).setText(count.toString())
            }
        lateinit var view: View

        override fun loadView(view: View) {
            this.view = view
            view.findViewById<TextView>(R.id.tv_reduce).setOnClickListener {
                var count = goodsCount
                --count
                goodsCount = if (count < 0) 0 else count
            }
            view.findViewById<TextView>(R.id.tv_add).setOnClickListener {
                var count = goodsCount
                ++count
                goodsCount = count
            }
        }
    }

    /**
     * Inflates the given layout and hands it to loadView before adding it to the dialog, so
     * subclasses can find their views and attach listeners.
     */
    abstract class CustomerDialog(context: Context, private val layoutResId: Int) : QMUIDialogBuilder<CustomerDialog>(context) {

        override fun onCreateContent(dialog: QMUIDialog, parent: ViewGroup, context: Context) {
            LayoutInflater.from(context).inflate(layoutResId, parent, false).also {
                loadView(it)
                parent.addView(it)
            }
        }

        abstract fun loadView(view: View)
    }

}
