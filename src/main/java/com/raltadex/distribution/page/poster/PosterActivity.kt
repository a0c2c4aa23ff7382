/*
 * Shows a paged list of either bought products, which can be checked and repriced, or recommended
 * products, and turns chosen bought products into a poster image shared to WeChat. The presenter
 * fills the list through refreshList, renderMoreList and loadError, and picks which kind to page
 * by the type of the first row. Row clicks keep the checked flags on the models and checkCount in
 * step, with at most CHECK_MAX_COUNT checked. The edit-price dialog writes a price in fen into the
 * row chosen by checkPosition. The share button or a row's poster button renders products into
 * PosterPop, which captures its scroll view as an image and hands the file path to OnekeyShare.
 */
package com.raltadex.distribution.page.poster

import android.graphics.Paint
import android.os.Bundle
import android.text.InputType
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.bear.screenshot.ScreenShotTools
import com.bear.screenshot.model.ScreenBitmap
import com.bear.screenshot.model.i.IScreenShotCallBack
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
import com.raltadex.distribution.ext.getOptimizedScale
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.ext.showToast
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import io.reactivex.rxkotlin.plusAssign

import java.io.File
import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_poster.*
import kotlinx.android.synthetic.main.item_poster.view.*
import kotlinx.coroutines.Dispatchers

import razerdp.basepopup.BasePopupWindow

/**
 * Acts both as the MVP view for PosterPresenter and as a Page of PosterMultiItemModel rows, so the
 * presenter pushes first pages, later pages and load failures through the three overrides below.
 */
class PosterActivity : BaseMvpActivity<PosterPresenter>(), Page<PosterMultiItemModel> {

    /**
     * Inflated with no parent on first use, so it is built only if showEmpty runs and is then
     * reused as the adapter header.
     */
    private val posterEmptyView: View by lazy {
        LayoutInflater.from(obtainContext())
            .inflate(R.layout.poster_empty_view, null, false)
    }

    /**
     * Created lazily with this activity as its view, so the first presenter call in initViews
     * builds it.
     */
    override val presenter: PosterPresenter by lazy {
        PosterPresenter(Dispatchers.Main, this)
    }

    override fun refreshList(list: List<PosterMultiItemModel>) {
        // A new first page replaces every row, so the selection counter is reset to 0 before the
        // data is swapped in.
        checkProduct(0)
        posterProductAdapter.setNewData(list)
        // A first page shorter than Setting.PAGE_SIZE means there is nothing more to fetch, so
        // load-more is ended and the adapter stops asking for pages.
        if (list.size < Setting.PAGE_SIZE) posterProductAdapter.loadMoreEnd()
    }

    override fun renderMoreList(list: List<PosterMultiItemModel>) {
        posterProductAdapter.addData(list)
        // A full page keeps load-more open with loadMoreComplete; a short one ends it, so a page
        // one item short of PAGE_SIZE is treated as the last.
        if (list.size < Setting.PAGE_SIZE) posterProductAdapter.loadMoreEnd()
        else posterProductAdapter.loadMoreComplete()
    }

    override fun loadError() {
        // Marks the pending load-more as failed, so the adapter's footer shows the failure state
        // instead of waiting.
        posterProductAdapter.loadMoreFail()
    }

    override val layoutRes: Int = R.layout.activity_poster

    override fun initViews(savedInstanceState: Bundle?) {
        rv_product.layoutManager = LinearLayoutManager(obtainContext())
        rv_product.adapter = posterProductAdapter
        val decor = DividerItemDecoration(obtainContext(), DividerItemDecoration.VERTICAL)
        // The divider drawable is taken from the application context and force-unwrapped, so a
        // missing resource throws here while the screen is set up.
        val divider = ContextCompat.getDrawable(App.app, R.drawable.linear_recycler_wide_divider_shape)
        decor.setDrawable(divider!!)
        rv_product.addItemDecoration(decor)

        btn_share.setOnClickListener {
            // Collects the models of every checked bought row; recommended rows are skipped by the
            // safe cast, so the second cast never fails.
            val selectedItems =
                posterProductAdapter.data.filter { (it.posterModel as? PosterBoughtModel)?.model?.isChecked == true }
                    .map { (it.posterModel as PosterBoughtModel).model }
            // With nothing checked, a tap on share does nothing.
            if (selectedItems.isEmpty()) return@setOnClickListener

            selectedItems.forEach {
                // Every selected product must have a temporary price strictly below its advised
                // price; the first one that does not, for example tempPrice 1000 with advisePrice
                // 1000, shows a toast and aborts the whole share.
                if (it.tempPrice >= it.advisePrice) {
                    showToast("${it.name}" + "还未调价")
                    return@setOnClickListener
                }
            }
            // The popup is filled before it is shown, so its poster area already holds one
            // inflated item per selected product when it appears.
            posterPop.renderPoster(selectedItems)
            posterPop.showPopupWindow()
        }

        // Loads the first page of bought products as soon as the views exist.
        presenter.refreshBoughtProduct()

        // Each login message reloads the first page; the subscription is added to disposes, which
        // holds it with the activity's other subscriptions.
        disposes +=
            RxBus.register<LoginMessage>().normalScheduler().subscribe {
                presenter.refreshBoughtProduct()
            }
    }

    /**
     * Hides the share bar and shows the empty view as the list header.
     */
    fun showEmpty() {
        ll_share.visibility = View.GONE
        posterProductAdapter.setHeaderView(posterEmptyView)
    }

    internal fun checkProduct(count: Int) {
        checkCount = count
        // Shows the count as selected out of CHECK_MAX_COUNT, for example 2 and 5 formatted into
        // the string resource.
        tv_select_count_desc.text = App.app.getString(R.string.poster_check_count_desc).format(count, CHECK_MAX_COUNT)
    }

    /**
     * Built lazily with an empty list; the first refreshList call supplies the real rows, and the
     * load-more listener is bound to rv_product here.
     */
    internal val posterProductAdapter: PosterProductAdapter by lazy {
        val data: List<PosterMultiItemModel> = emptyList()
        PosterProductAdapter(data).apply {
            setOnLoadMoreListener({
                if (this.data.isNotEmpty()) {
                    // The kind of the first row decides which list is paged: a first row that is
                    // not BOUGHT_PRODUCT means the list holds recommendations. With no rows, no
                    // page is requested.
                    if (this.data[0].type != PosterMultiItemModel.BOUGHT_PRODUCT) {
                        presenter.loadMoreRecommendProduct()
                    } else {
                        presenter.loadMoreBoughtProduct()
                    }
                }
            }, rv_product)

            setOnItemClickListener { _, _, position ->
                val posterModel = this.data[position].posterModel
                if (posterModel is PosterBoughtModel) {
                    // Checking is refused once checkCount reaches CHECK_MAX_COUNT, while
                    // unchecking is always allowed, so at most five bought rows are checked
                    // through this path.
                    if (!posterModel.model.isChecked) {
                        if (checkCount >= CHECK_MAX_COUNT) {
                            showToast(
                                App.app.getString(R.string.check_bought_product_max)
                                    .format(CHECK_MAX_COUNT)
                            )
                        } else {
                            posterModel.model.isChecked = true
                        }
                    } else {
                        posterModel.model.isChecked = false
                    }
                    // The row is redrawn in both branches, so the check icon set in convert
                    // follows the flag.
                    notifyItemChanged(position)
                    // The count is recomputed from all rows instead of being incremented, so it
                    // stays right even when a check was refused at the limit.
                    checkProduct(this.data.filter { (it.posterModel as? PosterBoughtModel)?.model?.isChecked == true }.size)
                } else if (posterModel is PosterRecommendModel) {
                    // Recommended rows open the product detail screen for that product id instead
                    // of toggling a selection.
                    ProductDetailActivity.gotoActivity(
                        posterModel.model.id,
                        obtainContext()
                    )
                }
            }

            // These ids are made clickable in PosterProductAdapter.convert through
            // addOnClickListener; only bought rows register them.
            setOnItemChildClickListener { _, view, position ->

                when (view.id) {
                    R.id.rl_edit_price -> {
                        val posterMultiItemModel = this.data[position]
                        val item = posterMultiItemModel.posterModel as? PosterBoughtModel
                        item?.run {
                            clickId = this.model.id
                            // editPrice reads checkPosition later to find the row, so it must be
                            // set before the dialog is shown.
                            checkPosition = position
                            editPriceDialog.show()
                        }
                    }
                    // Builds a one-item poster for this row only, independent of which rows are
                    // checked.
                    R.id.rl_create_poster -> {
                        val posterMultiItemModel = this.data[position]
                        val item = posterMultiItemModel.posterModel as? PosterBoughtModel
                        item?.run {
                            if (item.model.tempPrice < item.model.advisePrice) {       //调价价格必须低于建议零售价
                                createPoster(this.model)
                            } else {
                                showToast("请先调价")
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Number of checked bought rows, kept in step with the models by checkProduct.
     */
    private var checkCount = 0
    private var clickId: Long? = null

    /**
     * -1 means no row has opened the price dialog yet; editPrice ignores input while it is
     * negative.
     */
    private var checkPosition: Int = -1
    /**
     * The input allows a sign and decimals so that a price like 12.5 can be typed. A negative
     * value, or a sign alone, is rejected by the confirm action.
     */
    internal val editPriceDialog: QMUIDialog by lazy {
        val builder = QMUIDialog.EditTextDialogBuilder(obtainContext())
            .setPlaceholder(R.string.edit_price_hint)
            .setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL)
            .addAction(0, App.app.getString(R.string.nor_cancel), QMUIDialogAction.ACTION_PROP_NEGATIVE, QMUIDialogAction.ActionListener { dialog, _ ->
                dialog.dismiss()
            })

        // The confirm action is added on the builder after it is built so the listener can read
        // builder.editText.
        builder.addAction(0, App.app.getString(R.string.nor_confirm), QMUIDialogAction.ACTION_PROP_POSITIVE, QMUIDialogAction.ActionListener { dialog, _ ->
                var price = builder.editText.text.toString()
                if (!TextUtils.isEmpty(price)) {
                    // A trailing or leading point is padded so a half-typed number still parses:
                    // "12." becomes "12.0" and ".5" becomes "0.5".
                    if (price.endsWith(".")) {
                        price += "0"
                    }
                    if (price.startsWith(".")) {
                        price = "0$price"
                    }
                    // Non-numeric text such as "-" yields null rather than throwing.
                    val decimal = price.toBigDecimalOrNull()
                    // A negative amount or a sign alone leaves the dialog open with the field
                    // cleared. Only a non-negative amount is passed to editPrice and closes the
                    // dialog.
                    if (decimal == null || decimal.toDouble() < 0) {
                        showToast("价格不能小于0")
                        builder.editText.setText("")
                    } else {
                        editPrice(decimal)
                        builder.editText.setText("")
                        dialog.dismiss()
                    }
                } else {
                    // An empty field closes the dialog without changing any price.
                    builder.editText.setText("")
                    dialog.dismiss()
                }
            })

        // The dialog is created once with the app's dialog theme and reused for every row; the
        // field is cleared after each use so the next row starts empty.
        builder.create(R.style.MyDialogTheme)
    }

    /**
     * Converts the confirmed yuan amount to fen and stores it as the row's temporary price only if
     * it is below the advised price.
     */
    internal fun editPrice(price: BigDecimal) {
        if (checkPosition >= 0) {
            val item = posterProductAdapter.data[checkPosition].posterModel as? PosterBoughtModel
            item?.apply {
                val yuan2fen = BigDecimal.valueOf(100)
                // Multiplies by 100 and truncates to a whole number of fen: 12.5 gives 1250, while
                // 12.345 gives 1234.5 and then 1234.
                val fenPrice = price.multiply(yuan2fen).toLong()
                // The new price must be strictly lower: with advisePrice 1250, 12.49 is accepted
                // as 1249, but 12.5 shows the toast and leaves tempPrice unchanged.
                if (this.model.advisePrice > fenPrice) {
                    this.model.tempPrice = fenPrice
                    posterProductAdapter.notifyItemChanged(checkPosition)
                } else {
                    showToast("调价价格需低于零售价")
                    return
                }
            }
        }
    }

    /**
     * Binds BoughtProductModel rows to the same item_poster layout that renderPoster inflates by
     * hand; createFile builds the image file name from this adapter's data.
     */
    private val posterAdapter: PosterAdapter by lazy {
        PosterAdapter()
    }

    /**
     * Created lazily, so the popup and its content view exist only after the first share or poster
     * action.
     */
    private val posterPop: PosterPop by lazy {
        PosterPop()
    }

    /**
     * Bottom popup that shows the rendered poster together with two share targets, one per WeChat
     * platform.
     */
    inner class PosterPop : BasePopupWindow(obtainContext()) {

        /**
         * Set in onCreateContentView and read by renderPoster and createFile, so both rely on the
         * content view having been created first.
         */
        private lateinit var view: View

        /**
         * Each share target passes its platform name to createFile; cancel only dismisses.
         */
        override fun onCreateContentView(): View {
            view = createPopupById(R.layout.poster_pop).apply {
                findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                    dismiss()
                }

                findViewById<LinearLayout>(R.id.ll_wechat_friends).setOnClickListener {
                    createFile(Wechat.NAME)
                }

                findViewById<LinearLayout>(R.id.ll_wechat_friends_group).setOnClickListener {
                    createFile(WechatMoments.NAME)
                }
            }

            popupGravity = Gravity.BOTTOM
            return view
        }

        /**
         * Shares a cached poster image if one exists, otherwise captures the poster scroll view
         * and shares the captured file.
         */
        internal fun createFile(platform: String) {
            // joinToString uses ", " by default, so ids 3 and 7 give a file name of "3, 7.jpg" in
            // the app's files directory.
            val ids = posterAdapter.data.joinToString { it.id.toString() }
            val filePath = context.filesDir.absolutePath + "/" + ids + ".jpg"
            val file = File(filePath)
            // An existing file is shared as is, without capturing again.
            if (file.exists()) {
                share(platform, file.absolutePath)
            } else {
                // The whole ScrollView is handed to the capture, so the captured image covers all
                // poster items rendered into it.
                val scrollView: ScrollView = view.findViewById(R.id.sc_poster)
                ScreenShotTools.getInstance()
                    .takeCapture(
                        obtainContext(),
                        null as View?,
                        scrollView,
                        object : IScreenShotCallBack {
                            override fun onResult(screenBitmap: ScreenBitmap?) {
                                // When the capture yields no bitmap, nothing is shared and the
                                // popup stays open.
                                if (screenBitmap != null) {
                                    share(platform, screenBitmap.filePath)
                                }
                            }
                        })
            }
        }

        /**
         * Closes the popup and opens the share UI for one platform with the image file at
         * filePath.
         */
        internal fun share(platform: String, filePath: String) {
            // Dismissal is posted to the main thread's queue through ll_share, so it runs after
            // the share UI has been started.
            ll_share.post {
                dismiss()
            }

            val oks = OnekeyShare().apply {
                setPlatform(platform)
                disableSSOWhenAuthorize()
                // Every share sends the app name as title and the image at filePath as an image
                // share, whatever parameters the share UI would otherwise use.
                setShareContentCustomizeCallback { p, paramsToShare ->
                    paramsToShare.title = App.app.getString(R.string.app_name)
                    paramsToShare.imagePath = filePath
                    paramsToShare.shareType = Platform.SHARE_IMAGE
                }
                setCallback(object : PlatformActionListener {
                    override fun onComplete(
                        platform: Platform?,
                        i: Int,
                        hashMap: HashMap<String, Any>?
                    ) {

                    }

                    override fun onError(
                        platform: Platform?,
                        i: Int,
                        throwable: Throwable?
                    ) {

                    }

                    override fun onCancel(platform: Platform?, i: Int) {

                    }
                })
            }
            // Shown with the popup's context.
            oks.show(context)
        }

        /**
         * Rebuilds the poster area from scratch for the given products, one inflated item_poster
         * per product, in list order.
         */
        fun renderPoster(list: List<BoughtProductModel>) {
            val llPoster: LinearLayout = view.findViewById(R.id.ll_poster)
            llPoster.apply {

                // Clears items from the previous poster, so showing the popup again does not stack
                // old products.
                removeAllViews()

                // The size is read once so the loop can tell the last item and hide its divider.
                val posterItemsSize = list.size
                list.forEachIndexed { index, boughtProductModel ->
                    val item: View =
                        LayoutInflater.from(context).inflate(R.layout.item_poster, null, false)
                    item.apply {
                        tv_name.text = boughtProductModel.name
                        // Prices are stored in fen and shown in yuan: a tempPrice of 1250 becomes
                        // 12.5 before getOptimizedScale and the format string.
                        tv_temp_price.text = (App.app.getString(R.string.format_price)
                            .format(
                                BigDecimal(
                                    boughtProductModel.tempPrice
                                )
                                    .divide(
                                        BigDecimal(
                                            100.0
                                        )
                                    )
                                    .toDouble()
                                    .getOptimizedScale())
                                )
                        // The advised price is shown the same way and struck through below as the
                        // original price.
                        tv_retail_price.text =
                            App.app.getString(R.string.format_price)
                                .format(
                                    BigDecimal(boughtProductModel.advisePrice)
                                        .divide(BigDecimal(100.0)).toDouble()
                                        .getOptimizedScale()
                                )
                        tv_selling_point.text = boughtProductModel.sellingPoint
                        val viewLine = findViewById<View>(R.id.view_line)
                        // Only the last item hides its divider line, so a single-product poster
                        // shows none.
                        viewLine.visibility =
                            (if (index == posterItemsSize - 1) View.GONE else View.VISIBLE)
                        // Each spec becomes its name, a colon and its values joined by "、", with
                        // specs separated by two spaces: a spec "size" with values "S" and "M"
                        // gives "size:S、M".
                        tv_spec.text = boughtProductModel.specsList.joinToString("  ")
                        { "${it.name}:" + it.values.joinToString("、") { value -> value.value } }
                        // The strike-through flag is added to the existing paint flags, so other
                        // flags on the view are kept.
                        tv_retail_price.paintFlags = tv_retail_price.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                        val img1: ImageView = findViewById(R.id.img_banner_1)
                        val img2: ImageView = findViewById(R.id.img_banner_2)
                        val img3: ImageView = findViewById(R.id.img_banner_3)
                        val img4: ImageView = findViewById(R.id.img_banner_4)

                        // Up to four banners fill the four image slots in order; a slot without a
                        // banner gets an empty URL.
                        val imgsUrl1 =
                            if (boughtProductModel.banners.isEmpty()) {
                                ""
                            } else {
                                boughtProductModel.banners[0].img
                            }

                        val imgsUrl2 =
                            if (boughtProductModel.banners.size > 1) {
                                boughtProductModel.banners[1].img
                            } else {
                                ""
                            }

                        val imgsUrl3 =
                            if (boughtProductModel.banners.size > 2) {
                                boughtProductModel.banners[2].img
                            } else {
                                ""
                            }

                        val imgsUrl4 =
                            if (boughtProductModel.banners.size > 3) {
                                boughtProductModel.banners[3].img
                            } else {
                                ""
                            }

                        GlideApp
                            .with(context)
                            .load(imgsUrl1)
                            .into(img1)

                        GlideApp.with(context)
                            .load(imgsUrl2)
                            .into(img2)

                        GlideApp.with(context)
                            .load(imgsUrl3)
                            .into(img3)

                        GlideApp.with(context)
                            .load(imgsUrl4)
                            .into(img4)
                    }

                    // Each item is added as soon as it is bound, and a layout pass is requested
                    // after each addition.
                    addView(item)
                    requestLayout()
                }
            }
        }
    }

    /**
     * Multi-type adapter with one layout for bought rows and another for recommended rows, chosen
     * by each item's type.
     */
    class PosterProductAdapter(data: List<PosterMultiItemModel>) :
        BaseMultiItemQuickAdapter<PosterMultiItemModel, BaseViewHolder>(data) {
        /**
         * The load-more listener also treats BOUGHT_PRODUCT as a bought product.
         */
        init {
            addItemType(PosterMultiItemModel.BOUGHT_PRODUCT, R.layout.item_poster_bought_product)
            addItemType(PosterMultiItemModel.RECOMMEND_PRODUCT, R.layout.item_recommend_product)
        }

        /**
         * Binds a row by the runtime class of its posterModel, not by its type value, so a model
         * of neither class leaves the row as inflated.
         */
        override fun convert(helper: BaseViewHolder, item: PosterMultiItemModel) {
            val anyModel = item.posterModel
            // Bought rows show the temporary price in yuan and a check icon that follows
            // isChecked, and they register the edit-price and create-poster buttons for the
            // activity's child-click listener.
            if (anyModel is PosterBoughtModel) {           //已购商品
                val bought = anyModel.model
                helper.setText(R.id.tv_name, bought.name)
                    .setText(
                        R.id.tv_temp_price, (App.app.getString(R.string.format_price)
                            .format(
                                BigDecimal(
                                    bought.tempPrice
                                )
                                    .divide(
                                        BigDecimal(
                                            100.0
                                        )
                                    )
                                    .toDouble()
                                    .getOptimizedScale())
                                )
                    )
                    .setImageResource(
                        R.id.cb,
                        if (bought.isChecked) R.drawable.yigouxuan else R.drawable.weigouxuan
                    )
                    .addOnClickListener(R.id.rl_edit_price)
                    .addOnClickListener(R.id.rl_create_poster)
                // Without a banner, the image view is cleared, so a recycled row does not show the
                // previous row's picture.
                if (bought.banners.isNotEmpty()) {
                    GlideApp
                        .with(mContext)
                        .load(bought.banners[0].img)
                        .into(helper.getView<ImageView>(R.id.img))
                } else {
                    GlideApp.with(mContext).clear(helper.getView<ImageView>(R.id.img))
                }
            } else if (anyModel is PosterRecommendModel) { //推荐商品
                // Recommended rows show a cover image with a placeholder while it loads, the sales
                // total, current and advised prices, and the price spread; all prices arrive in
                // fen and are divided by 100.
                val recommend = anyModel.model
                GlideApp.with(mContext)
                    .load(recommend.faceImg)
                    .placeholder(
                        R.drawable.img_placeholder_710_316
                    )
                    .into(helper.getView<ImageView>(R.id.img_face))
                helper.setText(R.id.tv_selling_point, recommend.sellingPoint)
                    .setText(R.id.tv_product_desc, recommend.name)
                    .setText(
                        R.id.tv_total_order,
                        App.app.getString(R.string.order_total).format(recommend.salesVolume)
                    )
                    .setText(
                        R.id.tv_product_price, (App.app.getString(R.string.format_price)
                            .format(
                                BigDecimal(
                                    recommend.currentPrice
                                )
                                    .divide(
                                        BigDecimal(
                                            100.0
                                        )
                                    )
                                    .toDouble()
                                    .getOptimizedScale())
                                )
                    )
                    .setText(
                        R.id.tv_advice_price, (App.app.getString(R.string.format_price)
                            .format(
                                BigDecimal(
                                    recommend.advisePrice
                                )
                                    .divide(
                                        BigDecimal(
                                            100.0
                                        )
                                    )
                                    .toDouble()
                                    .getOptimizedScale())
                                )
                    )
                    .setText(
                        R.id.tv_price_spread,
                        (App.app.getString(R.string.format_price)
                            .format(
                                BigDecimal(
                                    recommend.diffPrice
                                )
                                    .divide(
                                        BigDecimal(
                                            100.0
                                        )
                                    )
                                    .toDouble()
                                    .getOptimizedScale())
                                )
                            .let {
                                // The end index is one past the first "¥", so in a text like
                                // "¥3.5" only the first character is shrunk; with no "¥" the end
                                // is 0.
                                it.relativeSize(0.6f, 0, it.indexOf("¥") + 1)      //缩小¥及其之前字符的字号
                            })
                val tvPrice = helper.getView<TextView>(R.id.tv_advice_price)
                // The advised price is hidden for step-priced products and struck through
                // otherwise.
                tvPrice.visibility = if (recommend.isStepPrice) View.GONE else View.VISIBLE
                //删除线
                tvPrice.paintFlags = tvPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    /**
     * Single-type adapter that fills item_poster from a BoughtProductModel with the same prices,
     * specs and four banner slots that renderPoster sets up by hand, but without hiding any
     * divider line.
     */
    class PosterAdapter :
        BaseQuickAdapter<BoughtProductModel, BaseViewHolder>(R.layout.item_poster) {
        /**
         * Prices are shown as fen divided by 100, and specs joined the same way as in
         * renderPoster.
         */
        override fun convert(helper: BaseViewHolder, item: BoughtProductModel) {
            helper.apply {
                this.setText(R.id.tv_name, item.name)
                    .setText(
                        R.id.tv_temp_price, (App.app.getString(R.string.format_price)
                            .format(
                                BigDecimal(
                                    item.tempPrice
                                )
                                    .divide(
                                        BigDecimal(
                                            100.0
                                        )
                                    )
                                    .toDouble()
                                    .getOptimizedScale())
                                )
                    )
                    .setText(
                        R.id.tv_retail_price, (App.app.getString(R.string.format_price)
                            .format(
                                BigDecimal(
                                    item.advisePrice
                                )
                                    .divide(
                                        BigDecimal(
                                            100.0
                                        )
                                    )
                                    .toDouble()
                                    .getOptimizedScale())
                                )
                    )
                    .setText(R.id.tv_selling_point, item.sellingPoint)
                    .setText(
                        R.id.tv_spec,
                        item.specsList.joinToString("  ")
                        { spec ->
                            "${spec.name}:" + spec.values.joinToString("、")
                            { value -> value.value }
                        })
                // Strikes through the retail price while keeping its other paint flags.
                val textView: TextView = getView(R.id.tv_retail_price)
                textView.paintFlags = textView.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                // Four fixed image slots; banners beyond the fourth are not shown.
                val img1 = getView<ImageView>(R.id.img_banner_1)
                val img2 = getView<ImageView>(R.id.img_banner_2)
                val img3 = getView<ImageView>(R.id.img_banner_3)
                val img4 = getView<ImageView>(R.id.img_banner_4)

                // Each slot takes the banner at its index when the list is long enough, otherwise
                // an empty URL.
                val imgsUrl1 =
                    if (item.banners.isEmpty()) {
                        ""
                    } else {
                        item.banners[0].img
                    }

                val imgsUrl2 =
                    if (item.banners.size > 1) {
                        item.banners[1].img
                    } else {
                        ""
                    }

                val imgsUrl3 =
                    if (item.banners.size > 2) {
                        item.banners[2].img
                    } else {
                        ""
                    }

                val imgsUrl4 =
                    if (item.banners.size > 3) {
                        item.banners[3].img
                    } else {
                        ""
                    }

                GlideApp
                    .with(mContext)
                    .load(imgsUrl1)
                    .into(img1)

                GlideApp.with(mContext)
                    .load(imgsUrl2)
                    .into(img2)

                GlideApp.with(mContext)
                    .load(imgsUrl3)
                    .into(img3)

                GlideApp.with(mContext)
                    .load(imgsUrl4)
                    .into(img4)
            }
        }
    }

    /**
     * Shows a poster for one bought product; the caller has already checked that its temporary
     * price is below the advised price.
     */
    internal fun createPoster(bought: BoughtProductModel) {
        posterPop.renderPoster(listOf(bought))
        posterPop.showPopupWindow()
    }

    companion object {
        /**
         * Upper bound on checked bought rows, used both when checking rows and in the selection
         * count text.
         */
        private const val CHECK_MAX_COUNT = 5
    }
}
