/*
 * Shows a group-buy product page with a square banner, price, countdown, properties, delivery
 * address with freight, and a detail section rendered as HTML or as an image list. A logged-in
 * user can pick a quantity and continue to order confirmation. Each resume asks the presenter for
 * product, address, image, label and property data, and the results come back through the render
 * methods. Those methods fill the views and the shared productInfo and addressList, and freight is
 * queried only once both a product and a checked address exist. Scrolling fades the title bar and
 * switches the params/detail tabs, and bottom popups handle address choice, properties and
 * quantity, with a centered editor for typing the quantity.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.raltadex.distribution.App.Companion.app
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseActivity
import com.raltadex.distribution.base.BaseFragment
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.CountdownViewText
import com.raltadex.distribution.ext.getFormatHtml
import com.raltadex.distribution.ext.statusBarHeight
import com.raltadex.distribution.page.addaddress.AddAddressActivity
import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.confirmorder.ConfirmOrderActivity
import com.raltadex.distribution.page.groupbuylist.GroupBuyStatus
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productdetail.ProductImageModel
import com.raltadex.distribution.page.productdetail.ProductImageWrapper
import com.raltadex.distribution.page.productdetail.ProductPropertyModel
import com.raltadex.distribution.page.productdetail.ProductUpperLabelsModel
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import kotlinx.android.synthetic.main.activity_group_buy_detail.*
import java.math.BigDecimal
import razerdp.basepopup.BasePopupWindow

/**
 * Acts as the view for GroupBuyDetailPresenter: the presenter is built from this activity and the
 * product id, and it drives rendering by calling the public render methods below.
 */
class GroupBuyDetailActivity : BaseMvpActivity<GroupBuyDetailPresenter>() {
    companion object {
        /**
         * Starts this screen for one product; the id travels as an Intent extra under
         * KEY_PRODUCT_ID and is read back lazily by productId.
         */
        fun gotoActivity(productId: Long, context: Context) {
            context.startActivity(Intent(context, GroupBuyDetailActivity::class.java).apply {
                putExtra(KEY_PRODUCT_ID, productId)
            })
        }

        private const val KEY_PRODUCT_ID = "KEY_PRODUCT_ID"
        /**
         * Two tab states: PARAMS stands for the upper product section at scroll 0, DETAIL for the
         * section starting at rl_detail.
         */
        private const val PAGE_STATE_PARAMS = 0
        private const val PAGE_STATE_DETAIL = 1
    }

    /**
     * Lazy, so it is first built when used, after the intent is available for productId.
     */
    override val presenter: GroupBuyDetailPresenter by lazy {
        GroupBuyDetailPresenter(productId, coroutineContext, this)
    }

    override val layoutRes = R.layout.activity_group_buy_detail
    internal var productInfo: GroupBuyInfoModel? = null
    private var bannerImgs: List<ProductImageModel>? = null
    /**
     * Full-screen rectangle from the display size; it is passed to getLocalVisibleRect to test
     * whether rl_detail and ll_end are on screen.
     */
    private val rect by lazy {
        val size = Point()
        windowManager.defaultDisplay.getSize(size)
        Rect(0, 0, size.x, size.y)
    }
    /**
     * Tracks which tab is highlighted; written both by the scroll listener and by tab clicks.
     */
    private var pageState = PAGE_STATE_PARAMS
    /**
     * Last state applied by setProductState; renderGroupBuyInfo reads it to decide whether the
     * earning text is shown.
     */
    private var productState = ProductState.SALE
    /**
     * Falls back to 0 when the extra is missing.
     */
    private val productId by lazy {
        intent.getLongExtra(KEY_PRODUCT_ID, 0)
    }
    /**
     * Scroll distance in pixels over which the title bar goes from transparent to opaque.
     */
    private var deltaHeight = 300f
    /**
     * Holds the loaded addresses; queryFreight looks here for the entry whose isCheck is set.
     */
    private var addressList = mutableListOf<UserAddressModel>()
    /**
     * Popups are created lazily, on first access.
     */
    internal val addressPop by lazy { AddressPop() }
    private val propertiesPop by lazy { PropertiesPop() }
    internal val productCountPop by lazy { ProductCountPop() }

    /**
     * Adapters are reused from ProductDetailActivity, so address, property and image rows look the
     * same as on the regular product page.
     */
    private val addressAdapter by lazy { ProductDetailActivity.AddressAdapter() }
    private val propertiesAdapter by lazy { ProductDetailActivity.ProductPropertiesAdapter() }
    private val productDetailImageAdapter by lazy { ProductDetailActivity.ProductDetailImageAdapter() }

    /**
     * The navigation bar starts fully transparent and is faded in by renderTitle; both top bars
     * are padded by the status bar height so their content sits below it.
     */
    override fun initViews(savedInstanceState: Bundle?) {
        rl_navigation.alpha = 0f
        rl_navigation.setPadding(0, statusBarHeight, 0, 0)
        rl_back.setPadding(0, statusBarHeight, 0, 0)
        img_back.setOnClickListener { finish() }
        rl_back.setOnClickListener { finish() }
        // Sets the banner height to the screen width, which makes the banner square.
        banner.layoutParams.apply {
            val size = Point()
            windowManager.defaultDisplay.getSize(size)
            height = size.x
        }
        banner.setImageLoader(GroupBuyDetailBannerImageLoader())
        // Nested scrolling is off so the list scrolls as part of the outer NestedScrollView
        // instead of on its own.
        rv_product_img_detail.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(obtainContext())
            adapter = productDetailImageAdapter
        }
        // Each scroll updates three things: whether the back-to-top button shows, which tab is
        // highlighted, and how opaque the title bar is.
        sv.setOnScrollChangeListener { nestedScrollView: NestedScrollView,
                                       _: Int,
                                       scrollY: Int,
                                       _: Int,
                                       _: Int ->
            val array = IntArray(2)
            rl_detail.getLocationInWindow(array)
            // True while any part of rl_detail is visible, which selects the DETAIL tab; otherwise
            // PARAMS.
            val isShowDetail = rl_detail.getLocalVisibleRect(rect)
            // The up button shows once the scroll passes one screen height, or once ll_end is
            // visible.
            renderUp(scrollY > this.windowManager.getDefaultDisplay().let {
                val p = Point()
                it.getSize(p)
                p
            }.y || ll_end.getLocalVisibleRect(rect))
            pageState = if (isShowDetail) PAGE_STATE_DETAIL else PAGE_STATE_PARAMS
            renderPageState()
            renderTitle(scrollY)
        }
        cb_series.setOnClickListener { checkPageState(PAGE_STATE_PARAMS) }
        cb_detail.setOnClickListener { checkPageState(PAGE_STATE_DETAIL) }
        // Uses performCheckPageState rather than checkPageState so the tap always scrolls back to
        // the top, even when PARAMS is already the current state.
        img_up.setOnClickListener { performCheckPageState(PAGE_STATE_PARAMS) }
    }

    /**
     * Wraps the detail markup with getFormatHtml and loads it with no base URL, as UTF-8 HTML.
     */
    private fun loadHtml(detail: String) {
        web_detail.loadDataWithBaseURL(
            null,
            getFormatHtml(detail),
            "text/html", "UTF-8", null
        )
    }

    /**
     * Data is reloaded on every resume, so changes made on other screens, such as a login or a new
     * address, show up on return.
     */
    override fun onResume() {
        super.onResume()
        resetProduct()
    }

    /**
     * The loads are requested first; productInfo and addressList are then cleared, so queryFreight
     * does nothing until renderGroupBuyInfo and renderAddress set them again.
     */
    private fun resetProduct() {
        presenter.loadGroupBuyInfo()
        if (AuthStore.isLogin()) {
            presenter.loadUserAddress()
        } else {
            // While logged out, tapping the address row opens login; renderAddress replaces this
            // listener with the address popup.
            ll_address.setOnClickListener {
                if (this is BaseActivity || (this as Any) is BaseFragment) {
                    if (!AuthStore.isLogin()) {
                        startActivity(Intent(this, LoginActivity::class.java))
                    }
                }
            }
        }
        presenter.loadProductImage()
        presenter.loadProductUpperLabels()
        presenter.loadProductProperties()
        productInfo = null
        addressList.clear()
    }

    /**
     * Opacity is scrollY / deltaHeight capped at 1, and the back bar gets the inverse. For
     * example, scrollY 150 gives 0.5 for both bars, and scrollY 600 gives 1 and 0.
     */
    private fun renderTitle(scrollY: Int) {
        val alpha = run {
            var result = (scrollY.toDouble() / deltaHeight.toDouble())
            if (result > 1) {
                result = 1.0
            }
            result
        }
        rl_navigation.alpha = alpha.toFloat()
        val alphaReverse = 1 - alpha
        rl_back.alpha = alphaReverse.toFloat()
        // The tabs are enabled only above 0.15 opacity. With deltaHeight 300, scrollY 45 gives
        // exactly 0.15, so the tabs stay disabled until scrollY is above 45.
        cb_series.isEnabled = rl_navigation.alpha > 0.15f
        cb_detail.isEnabled = rl_navigation.alpha > 0.15f
    }

    /**
     * Highlights the active tab with the checked shape and white text, and shows the other tab
     * with the normal shape and dark text.
     */
    private fun renderPageState() {
        cb_series.background = if (pageState == PAGE_STATE_PARAMS)
            ContextCompat.getDrawable(app, R.drawable.product_head__left_check_shape)!!
        else
            ContextCompat.getDrawable(app, R.drawable.product_head__left_normal_shape)!!
        cb_series.setTextColor(
            if (pageState == PAGE_STATE_PARAMS) ContextCompat.getColor(
                app,
                R.color.white
            ) else ContextCompat.getColor(app, R.color.dark)
        )

        cb_detail.background = if (pageState == PAGE_STATE_DETAIL)
            ContextCompat.getDrawable(app, R.drawable.product_head__right_check_shape)!!
        else
            ContextCompat.getDrawable(app, R.drawable.product_head__right_normal_shape)!!
        cb_detail.setTextColor(
            if (pageState == PAGE_STATE_DETAIL) ContextCompat.getColor(
                app,
                R.color.white
            ) else ContextCompat.getColor(app, R.color.dark)
        )
    }

    /**
     * Visibility is only written when it differs from the current value.
     */
    private fun renderUp(isShow: Boolean) {
        val visibility = if (isShow) View.VISIBLE else View.GONE
        if (img_up.visibility != visibility) {
            img_up.visibility = visibility
        }
    }

    /**
     * Keeps the list so gotoBuy can use its first image as the order image.
     */
    fun renderProductBanner(list: MutableList<ProductImageModel>) {
        bannerImgs = list
        banner.update(list)
    }

    fun renderProductLabel(data: ProductUpperLabelsModel) {

    }

    /**
     * A non-empty detailMap is rendered as HTML in the WebView. Otherwise the WebView is hidden
     * and the imgs list fills the image adapter.
     */
    fun renderProductDetailImg(detail: ProductImageWrapper) {
        web_detail.visibility = if (!detail.detailMap.isNullOrEmpty()) View.VISIBLE else View.GONE
        if (detail.detailMap.isNullOrEmpty()) {
            productDetailImageAdapter.setNewData(detail.imgs)
        } else {
            loadHtml(detail.detailMap)
        }
    }


    /**
     * A null or empty list leaves addressList empty. Otherwise the first address marked isDefault
     * becomes the checked one, which shows its text and triggers a freight query. With no default,
     * nothing is checked, so freight waits until the user picks an address.
     */
    fun renderAddress(list: List<UserAddressModel>?) {
        addressList.clear()
        list?.let {
            if (it.isNotEmpty()) {
                addressList.addAll(it)
            }
        }
        list?.firstOrNull { it.isDefault }?.let {
            tv_address.text = it.info
            it.isCheck = true
            renderAddressItem(it)
        }
        addressAdapter.setNewData(addressList)
        // Once addresses are loaded, tapping the address row opens the address popup instead of
        // login.
        ll_address.setOnClickListener { addressPop.showPopupWindow() }
    }


    /**
     * Needs both productInfo and a checked address. Freight is priced for minOrder units, not for
     * the count chosen in the quantity popup.
     */
    private fun queryFreight() {
        if (productInfo != null && addressList.isNotEmpty()) {
            addressList.firstOrNull { it.isCheck }?.let {
                presenter.queryFreight(
                    province = it.province,
                    productId = productId,
                    productCount = productInfo!!.minOrder,
                    freightId = productInfo!!.freight
                )
            }
        }
    }


    /**
     * Marks the product as loaded and fills the price, time, title and buy-button views. It then
     * starts the countdown and sets the popup minimum, and finally queries freight for the current
     * address.
     */
    fun renderGroupBuyInfo(data: GroupBuyInfoModel) {
        ll_bottom.visibility = View.VISIBLE
        productInfo = data
        // Only a SALE status defers to the group-buy status. The checks below can then override
        // the result, and the last setProductState call wins, so deletion outranks stock, and
        // stock outranks sale status.
        val productState = if (data.status == ProductState.SALE) {
            data.gpStatus.toProductState()
        } else {
            data.status
        }
        setProductState(productState)
        // When the minimum order exceeds maxNum, the group cannot be joined, so the button shows
        // as out of stock.
        if (data.minOrder > data.maxNum) {
            setProductState(ProductState.OUT_OF_STOCK)
        }
        if (data.isDelete) {
            setProductState(ProductState.DELETE)
        }

        // Prices arrive in cents. A whole value drops its decimals, so 1200 shows as "12";
        // otherwise the decimal form is used, so 1250 shows as "12.5".
        tv_group_buy_price.text = BigDecimal(data.gpPrice).divide(BigDecimal(100.0))
            .toDouble().run {
                var price = "${toInt()}"
                if (this != toInt().toDouble()) {
                    price = BigDecimal(toString()).apply { setScale(2) }.toString()
                }
                String.format(
                    app.getString(R.string.format_price), price
                )
            }

        tv_min_count.text =
            String.format(app.getString(R.string.min_count), data.minOrder, data.minOrderUnit)

        // Each time keeps only the part before the first space, with '-' turned into '.', so
        // yyyy-MM-dd HH:mm:ss becomes yyyy.MM.dd. An empty value stays empty.
        val startTime = if (data.gpStarttime.isNotEmpty())
            data.gpStarttime.split(" ")[0].replace("-", ".")
        else ""
        val deliveryTime = if (data.deliveryTime.isNotEmpty()) data.deliveryTime.split(" ")[0]
            .replace("-", ".") else ""
        val endTime = if (data.gpEndtime.isNotEmpty())
            data.gpEndtime.split(" ")[0].replace("-", ".")
        else ""

        tv_end_time.text = String.format(
            app.getString(R.string.group_buy_end_time_desc),
            startTime,
            endTime
        )
        tv_send_time.text = String.format(
            app.getString(R.string.group_buy_send_time_desc), deliveryTime
        )
        tv_product_title.text = data.goodsName

        // Only an ongoing group shows progress numbers (current count, unit, remaining). A group
        // that has already formed shows a fixed text, and any other status shows nothing.
        tv_group_num_desc.text =
            when (data.gpStatus) {
                GroupBuyStatus.UNDERWAY -> {
                    String.format(
                        app.getString(R.string.group_buy_num_desc),
                        data.gpCurrentNumber, data.minOrderUnit, data.residueNum
                    )
                }
                GroupBuyStatus.UNDERWAY_SUCCESS -> "已成团   可继续下单"
                else -> ""
            }

        // Selling points are split on '|' and joined with a middle dot, so "a|b" becomes "a · b".
        tv_selling_point.text =
            if (data.sellingPoint.isNullOrEmpty()) "" else data.sellingPoint.split("|")
                .joinToString(separator = " · ")

        // Reads the state that setProductState has just stored above, so earnings show only when
        // the final state is SALE.
        tv_earning.visibility = if (this.productState == ProductState.SALE) View.VISIBLE else View.INVISIBLE

        tv_earning.text = String.format(
            app.getString(R.string.earning_price),
            BigDecimal(data.earningPrice).divide(BigDecimal(100.0))
                .toDouble().run {
                    var price = "${toInt()}"
                    if (this != toInt().toDouble()) {
                        price = BigDecimal(toString()).apply { setScale(2) }.toString()
                    }
                    price
                }
        )

        // Counts down from gpLeftTime. When it finishes, the buy button switches to END.
        cv.apply {
            pattern = "剩余dd天HH:mm:ss"
            timeStep = object : CountdownViewText.TimeStep {
                override fun over() {
                    setProductState(ProductState.END)
                }

                override fun step(leftTimeStr: String?) {
                }
            }
        }.start(data.gpLeftTime)

        // Resets the quantity popup to this product's minimum order.
        productCountPop.renderMinCount(data.minOrder, data.minOrderUnit)

        // A logged-out user is sent to login; otherwise the quantity popup opens.
        rl_buy.setOnClickListener {
            if (this is BaseActivity || (this as Any) is BaseFragment) {
                if (!AuthStore.isLogin()) {
                    startActivity(Intent(this, LoginActivity::class.java))
                } else {
                    productCountPop.showPopupWindow()
                }
            }
        }
        queryFreight()
    }

    /**
     * With more than one property, every value is prefixed by ';', so ["a","b"] gives ";a;b". A
     * single property shows its bare value.
     */
    fun renderProductProperties(properties: List<ProductPropertyModel>) {
        tv_property.text = properties.joinToString(separator = "") {
            if (properties.size > 1) {
                ";${it.value}"
            } else {
                it.value
            }
        }
        propertiesAdapter.setNewData(properties)
        ll_properties.setOnClickListener { propertiesPop.showPopupWindow() }
    }

    /**
     * Ignores a tap on the tab that is already active.
     */
    private fun checkPageState(pageState: Int) {
        if (this.pageState == pageState) return
        performCheckPageState(pageState)
    }

    /**
     * Stores the state first, then smooth-scrolls to the top or to rl_detail's top. The scroll
     * listener may then recompute the state from what is visible.
     */
    private fun performCheckPageState(pageState: Int) {
        this.pageState = pageState
        when (pageState) {
            PAGE_STATE_DETAIL -> {
                sv.smoothScrollTo(0, rl_detail.top)
            }
            PAGE_STATE_PARAMS -> {
                sv.smoothScrollTo(0, 0)
            }
        }
        renderPageState()
    }

    /**
     * Does nothing until product info has loaded. A logged-out user goes to login; otherwise it
     * opens order confirmation with the product, the checked address (or null) and the popup's
     * count.
     */
    internal fun gotoBuy() {
        if (productInfo == null) {
            return
        }
        if (this is BaseActivity || (this as Any) is BaseFragment) {
            if (!AuthStore.isLogin()) {
                startActivity(Intent(this, LoginActivity::class.java))
            } else {
                // The order image is the first banner image, if banners have loaded.
                val p = productInfo!!.toProductInfo()
                if (!bannerImgs.isNullOrEmpty()) {
                    p.img = bannerImgs!![0].img
                }
                // Reads the checked flag that AddressPop or renderAddress set on the address
                // models.
                val carriedAddress = addressAdapter.data.firstOrNull { it.isCheck }
                ConfirmOrderActivity.gotoActivity(
                    obtainContext(), null, p, carriedAddress,
                    productCountPop.productCount, false
                )
            }
        }
    }

    /**
     * The amount is in cents and uses the same whole-or-decimal formatting as the price, so 800
     * shows as "8". Zero or less shows the free-freight text.
     */
    fun renderFreight(freight: Long) {
        tv_freight.visibility = View.VISIBLE
        tv_freight.text = if (freight > 0) String.format(
            app.getString(R.string.product_freight_price), BigDecimal(freight).divide(BigDecimal(100.0))
                .toDouble().run {
                    var price = "${toInt()}"
                    if (this != toInt().toDouble()) {
                        price = BigDecimal(toString()).apply { setScale(2) }.toString()
                    }
                    price
                }
        ) else
            app.getString(R.string.free_freight)
    }

    /**
     * Called on load and on a popup pick; each call re-queries freight for the newly shown
     * address.
     */
    internal fun renderAddressItem(address: UserAddressModel) {
        tv_address.text = address.info
        queryFreight()
    }

    /**
     * Dispatches on resultCode, not requestCode. Any result carrying AddAddressActivity's result
     * code reloads the address list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (resultCode) {
            AddAddressActivity.KEY_RESULT_CODE -> {
                presenter.loadUserAddress()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Only SALE enables the buy button. OUT_OF_STOCK shows its own tip, and every other state
     * shows the text from displayStrRes on a grey, disabled button.
     */
    private fun setProductState(productState: ProductState) {
        when (productState) {
            ProductState.SALE -> {
                rl_buy.isEnabled = true
                rl_buy.setBackgroundColor(
                    ContextCompat.getColor(app, R.color.primary_red_2)
                )
                tv_buy.text = app.getString(R.string.goto_group_buy)
            }
            ProductState.OUT_OF_STOCK -> {
                rl_buy.isEnabled = false
                rl_buy.setBackgroundColor(
                    ContextCompat.getColor(app, R.color.light_gainsboro)
                )
                tv_buy.text = app.getString(R.string.group_max_count_btn_tips)
            }
            else -> {
                rl_buy.isEnabled = false
                rl_buy.setBackgroundColor(
                    ContextCompat.getColor(app, R.color.light_gainsboro)
                )
                tv_buy.text = app.getString(
                    productState.displayStrRes()
                )
            }
        }
        // The countdown, minimum count and group progress are visible only for SALE or PREPARE.
        val visibility =
            if (productState == ProductState.SALE || productState == ProductState.PREPARE) {
                View.VISIBLE
            } else {
                View.GONE
            }
        cv.visibility = visibility
        tv_min_count.visibility = visibility
        tv_group_num_desc.visibility = visibility

        // Stored last, so the field always matches the most recent call.
        this.productState = productState
    }

    /**
     * Bottom sheet listing the addresses, with a button to add a new one.
     */
    inner class AddressPop : BasePopupWindow(obtainContext()) {
        override fun onCreateContentView(): View {
            val view = createPopupById(R.layout.pop_address)
            popupGravity = Gravity.BOTTOM
            view.findViewById<RecyclerView>(R.id.rv_address).apply {
                layoutManager = LinearLayoutManager(obtainContext())
                adapter = addressAdapter.apply {
                    // Makes exactly the tapped row the checked one, refreshes the list, updates
                    // the shown address and freight, then closes.
                    onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
                        data.forEachIndexed { index, address -> address.isCheck = index == position }
                        notifyDataSetChanged()
                        renderAddressItem(data[position])
                        dismiss()
                    }
                }
                addItemDecoration(DividerItemDecoration(obtainContext(), DividerItemDecoration.VERTICAL))
            }
            // The new address comes back through onActivityResult, which reloads the list.
            view.findViewById<Button>(R.id.btn_add_address).setOnClickListener {
                startActivityForResult(Intent(obtainContext(), AddAddressActivity::class.java), AddAddressActivity.ADD_ADDRESS_REQUEST_CODE)
                dismiss()
            }
            view.findViewById<ImageView>(R.id.img_dismiss).setOnClickListener {
                dismiss()
            }
            return view
        }

    }

    /**
     * Bottom sheet that only lists the properties already set on propertiesAdapter.
     */
    inner class PropertiesPop : BasePopupWindow(obtainContext()) {
        override fun onCreateContentView(): View {
            val view = createPopupById(R.layout.pop_product_properties)
            popupGravity = Gravity.BOTTOM
            view.findViewById<RecyclerView>(R.id.rv_properties).apply {
                layoutManager = LinearLayoutManager(obtainContext())
                adapter = propertiesAdapter
            }
            view.findViewById<ImageView>(R.id.img_dismiss)
                .setOnClickListener {
                    dismiss()
                }
            return view
        }
    }

    /**
     * Bottom sheet for choosing the quantity. The count lives only in et_count's text and is
     * parsed back whenever it is needed.
     */
    inner class ProductCountPop : BasePopupWindow(obtainContext()) {
        private lateinit var view: View
        /**
         * Lower bound for the count, set by renderMinCount.
         */
        internal var minCount = 0
        override fun onCreateContentView(): View {
            view = createPopupById(R.layout.pop_group_product_count)
            popupGravity = Gravity.BOTTOM
            // Unparsable text counts as 0. A count at or below minCount is reset to minCount and the
            // tip is shown. Otherwise the tip is hidden and the count drops by one.
            view.findViewById<TextView>(R.id.tv_sub).setOnClickListener {
                var count = view.findViewById<TextView>(R.id.et_count).text.run {
                    try {
                        BigDecimal(toString()).toInt()
                    } catch (e: Exception) {
                        0
                    }
                }
                when {
                    // With minCount 5, the text "7" becomes "6", while "5" or "abc" becomes "5"
                    // and shows the tip.
                    count <= minCount -> {
                        view.findViewById<TextView>(R.id.et_count).text =
                            minCount.toString()
                        view.findViewById<TextView>(R.id.tv_tips).visibility = View.VISIBLE
                        view.findViewById<TextView>(R.id.tv_tips).text =
                            String.format(app.getString(R.string.product_min_count), minCount)
                    }
                    else -> {
                        view.findViewById<TextView>(R.id.tv_tips).visibility = View.GONE
                        view.findViewById<TextView>(R.id.et_count).text =
                            try {
                                (--count).toString()
                            } catch (e: Exception) {
                                "0"
                            }
                    }
                }
            }
            // Unparsable text counts as 0, so the result becomes "1". No upper bound is applied
            // here.
            view.findViewById<TextView>(R.id.tv_add).setOnClickListener {
                var count = view.findViewById<TextView>(R.id.et_count).text.run {
                    try {
                        BigDecimal(toString()).toInt()
                    } catch (e: Exception) {
                        0
                    }
                }
                view.findViewById<TextView>(R.id.et_count).text =
                    (++count).toString()
            }
            // The editor opens pre-filled with the current count. Save copies its value, raised to
            // minCount when below it, back into et_count and closes the editor.
            view.findViewById<TextView>(R.id.et_count).setOnClickListener {
                editPop.showPopupWindow()
                editPop.renderProductCount(productCount)
                editPop.showKeyWords()
                editPop.setOnSaveClickListener(View.OnClickListener {
                    productCount = maxOf(editPop.getGoodsCount(), minCount)
                    editPop.hideEditKey()
                    editPop.dismiss()
                })
            }
            view.findViewById<ImageView>(R.id.img_dismiss).setOnClickListener {
                dismiss()
            }
            // Closes the sheet and proceeds to purchase with the count currently in et_count.
            view.findViewById<Button>(R.id.btn_save).setOnClickListener {
                dismiss()
                gotoBuy()
            }
            return view
        }

        /**
         * This sets minCount, which the minus button and the editor's save enforce, and resets the
         * count to the minimum.
         */
        fun renderMinCount(minCount: Int, unit: String) {
            this.minCount = minCount
            view.findViewById<TextView>(R.id.tv_min_count).text =
                String.format(app.getString(R.string.product_spec_min_count), minCount, unit)
            view.findViewById<TextView>(R.id.et_count).text = minCount.toString()
        }

        /**
         * Parses et_count's text. Unparsable text gives 0, and a decimal is truncated, so "3.7"
         * gives 3.
         */
        var productCount: Int
            get() {
                return view.findViewById<TextView>(R.id.et_count).text.run {
                    var count = 0
                    try {
                        count = BigDecimal(toString()).toInt()
                    } catch (e: Exception) {
                    }
                    count
                }
            }
            set(value) {
                view.findViewById<TextView>(R.id.et_count).text = value.toString()
            }

    }


    private val editProductCountDialog: QMUIDialog by lazy {
        QMUIDialog.EditTextDialogBuilder(this).create()
    }
    /**
     * Lazy editor popup that is shared by the quantity sheet.
     */
    internal val editPop by lazy { EditProductPop(this) }

    /**
     * Centered popup with a numeric field and plus/minus buttons. Saving is wired by the caller
     * through setOnSaveClickListener.
     */
    class EditProductPop(context: Context) : BasePopupWindow(context) {

        private lateinit var view: View

        override fun onCreateContentView(): View {
            view = createPopupById(R.layout.pop_edit_product_count)
            // An empty field is left unchanged. The minus button has no lower bound here; the
            // caller applies minCount when saving.
            view.findViewById<TextView>(R.id.tv_reduce).setOnClickListener {
                val editText = view.findViewById<EditText>(R.id.et_number)
                val content = editText.text.toString()
                if (content.isEmpty()) {
                    return@setOnClickListener
                }
                editText.setText("${content.toInt() - 1}")
            }
            // The field gains focus on touch, and the keyboard offers a Done action.
            view.findViewById<EditText>(R.id.et_number).apply {
                isFocusableInTouchMode = true
                imeOptions = EditorInfo.IME_ACTION_DONE
            }

            view.findViewById<TextView>(R.id.tv_add).setOnClickListener {
                val editText = view.findViewById<EditText>(R.id.et_number)
                val content = editText.text.toString()
                if (content.isEmpty()) {
                    return@setOnClickListener
                }
                editText.setText("${content.toInt() + 1}")
            }
            view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
                hideEditKey()
                dismiss()
            }
            // The window resizes when the keyboard opens, so the centered popup stays visible.
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            view.isFocusable = true
            popupGravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER
            return view
        }

        /**
         * Pre-fills the field with the given count.
         */
        fun renderProductCount(productCount: Int) {
            view.findViewById<EditText>(R.id.et_number).setText("$productCount")
        }

        /**
         * Closes the keyboard attached to the number field's window.
         */
        fun hideEditKey() {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.hideSoftInputFromWindow(
                view.findViewById<EditText>(R.id.et_number).windowToken,
                0
            )
        }

        /**
         * Moves the cursor to the end of the text, then asks for the keyboard.
         */
        fun showKeyWords() {
            view.findViewById<EditText>(R.id.et_number).apply {
                setSelection(text.length)
                // The keyboard request runs 300 ms later, after the caller has already called
                // showPopupWindow.
                postDelayed(
                    {
                        context.getSystemService(Context.INPUT_METHOD_SERVICE).let {
                            (it as? InputMethodManager)?.showSoftInput(
                                this,
                                InputMethodManager.SHOW_IMPLICIT
                            )
                        }
                    },
                    300
                )
            }
        }

        /**
         * Replaces any earlier save listener, so each time the editor is opened the latest caller
         * decides what saving does.
         */
        fun setOnSaveClickListener(listener: View.OnClickListener) {
            view.findViewById<Button>(R.id.btn_save).setOnClickListener(listener)
        }

        /**
         * An empty field gives 0. On save, the quantity sheet raises that to minCount.
         */
        fun getGoodsCount(): Int {
            return view.findViewById<EditText>(R.id.et_number).text.toString().let {
                if (it.isEmpty()) {
                    0
                } else {
                    it.toInt()
                }
            }
        }
    }

}
