/*
 * Shows the signed-in user's orders as a tab-filtered, paged list, with two other sections picked
 * by a radio group: a supplier list and a local web page of order statistics. OrderPresenter does
 * the loading and calls back into this fragment: refreshList, renderMoreList and loadError for
 * orders, the supplier methods for suppliers, renderOrderCount for tab badges, and
 * loadConfirmSuccess after a confirm or cancel. The field status holds the selected tab's state,
 * and every order reload reads it. popWindow is set by allPop and later closed by
 * loadConfirmSuccess, so that callback must follow an allPop call.
 */
package com.raltadex.distribution.page.order

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.api.OrderCountModel
import com.raltadex.distribution.api.OrderState
import com.raltadex.distribution.base.BaseMvpFragment
import com.raltadex.distribution.base.Page
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.config.Setting
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.CustomGridLayoutManager
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.LoginMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.registryFunc
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.page.earningdetail.GoodsListModel
import com.raltadex.distribution.page.earningdetail.SupplierListModel
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import com.raltadex.distribution.page.orderdetail.OrderDetailActivity
import com.raltadex.distribution.page.poster.PosterActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.widget.OrderTabView
import com.raltadex.distribution.widget.PopupWindowAll
import com.raltadex.distribution.wxapi.WXPayEntryActivity
import com.google.android.material.tabs.TabLayout
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_empty.view.*
import kotlinx.android.synthetic.main.fragment_order.*
import kotlinx.android.synthetic.main.fragment_order.view.*
import java.math.BigDecimal
import com.raltadex.distribution.ext.normalScheduler

class OrderFragment : BaseMvpFragment<OrderPresenter>(), Page<OrderListModel> {
    /**
     * Set true once views are built and again on getOrderSuccess; nothing shown here reads it.
     */
    private var isOne: Boolean = false
    override val layoutRes = R.layout.fragment_order
    /**
     * requireView throws if the view does not exist yet, so only use this between onCreateView and
     * onDestroyView.
     */
    private val v: View get() = requireView()
    private val orderAdapter by lazy { OrderAdapter() }
    private val supplierAdapter by lazy { SupplierAdapter() }
    /**
     * The state passed to every loadOrder call. Tab selection changes it, and it starts as ALL to
     * match the first tab.
     */
    private var status: OrderState = OrderState.ALL
    /**
     * The order of this list is the tab order, and each tab keeps its state in its tag.
     */
    private val orderStates: ArrayList<OrderState> by lazy {
        arrayListOf(
            OrderState.ALL,
            OrderState.WAIT_PAY,
            OrderState.WAIT_SHIPMENT,
            OrderState.SHIPPED,
            OrderState.COMPLETE,
            OrderState.CANCEL
        )
    }

    /**
     * A single message dialog reused for every message; the confirm button has no listener, so
     * pressing it only dismisses the dialog.
     */
    private val mDialog: AlertDialog by lazy {
        AlertDialog.Builder(obtainContext())
            .setPositiveButton(R.string.nor_confirm, null)
            .create()
    }


    override fun initViews(savedInstanceState: Bundle?) {
        // The radio group is set before its listener is attached at the end of this method, so
        // this does not fire a load; the first order load comes from the login check below.
        v.rg_all.check(R.id.rb_my_go)
        v.rv_order.run {
            layoutManager = LinearLayoutManager(obtainContext())
            orderAdapter.setOnItemChildClickListener { _, view, i ->
                when (view.id) {
                    // Copies the tracking number to the clipboard, then shows a popup telling the
                    // user it was copied.
                    R.id.tv_see_logistics -> {
                        val mClipboardManager =
                            obtainContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        mClipboardManager.setText(orderAdapter.data[i].logisticsNo)
                        checkLogistics()
                    }

                    R.id.tv_confirm_goods -> {
                        // Type 0 opens the confirm-receipt popup; any other type, here 100, opens
                        // the cancel popup.
                        allPop(orderAdapter.data[i].id, 0)
                    }
                    R.id.tv_cancel_order -> {
                        allPop(orderAdapter.data[i].id, 100)
                    }
                    R.id.tv_once_again -> {
                        // Group-buy orders reopen the group-buy product page, and all other orders
                        // reopen the normal product page, both keyed by goodsId.
                        if (orderAdapter.data[i].isGroupBuy) {
                            GroupBuyDetailActivity.gotoActivity(
                                orderAdapter.data[i].goodsId,
                                obtainContext()
                            )
                        } else {
                            ProductDetailActivity.gotoActivity(
                                orderAdapter.data[i].goodsId,
                                obtainContext()
                            )
                        }

                    }
                    R.id.tv_go_pay -> {
                        // The amount sent to payment follows the same rule as the total shown in
                        // the row: the edited total when isEditPrice is set, otherwise the
                        // original total.
                        var model = orderAdapter.data[i]
                        this@OrderFragment.activity?.startActivity(
                            Intent(
                                this@OrderFragment.activity,
                                WXPayEntryActivity::class.java
                            ).putExtras(bundleOf(
                                "key_order_id" to model.id,
                                "key_order_no" to model.orderNo,
                                "key_order_money" to (if (model.isEditPrice) model.totalPriceUpdate else model.totalPrice),
                                "key_activity_type" to WXPayEntryActivity.KEY_ORDER_LIST
                            ))
                        )
                    }
                    R.id.tv_generate_poster->{
                        this@OrderFragment.activity?.startActivity(Intent(this@OrderFragment.activity, PosterActivity::class.java))
                    }
                    R.id.ll_order->{
                        this@OrderFragment.activity?.startActivity(
                            Intent(
                                this@OrderFragment.activity,
                                OrderDetailActivity::class.java
                            ).putExtras(
                                bundleOf(
                                    "key_order_id" to orderAdapter.data[i].id
                                )
                            )
                        )
                    }
                }
            }

            // Each load-more request asks for the next page of the current status; the page-size
            // checks in renderMoreList decide whether more pages are offered.
            orderAdapter.setOnLoadMoreListener({
                dialogLoading.show()
                presenter.loadMoreOrder(status)
            }, v.rv_order)
            adapter = orderAdapter
        }
        // Orders load only for a signed-in user. Otherwise the list stays empty until a
        // LoginMessage or onResume triggers a load.
        if (AuthStore.isLogin()) {
            presenter.loadOrder(status)
        }
        isOne = true

        val orderLayout = v.mTabLayout
        // Tabs are rebuilt from scratch, so calling initViews again does not duplicate them.
        orderLayout.removeAllTabs()
        orderStates.forEach { state ->
            val tab = orderLayout.newTab()
            val tabView = OrderTabView(obtainContext())
            tabView.setTitle(App.app.getString(state.displayName))
            tab.customView = tabView
            // The tag is what onTabSelected and renderOrderCount use to map a tab back to its
            // OrderState.
            tab.tag = state
            orderLayout.addTab(tab)
        }
        // The listener is attached after the tabs are added, so TabLayout's automatic selection of
        // the first added tab does not trigger a second load.
        orderLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                (tab?.tag as? OrderState)?.let { state ->
                    status = state
                    presenter.loadOrderCount()
                    presenter.loadOrder(state)
                    dialogLoading.show()
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })

        v.rv_supplier.run {
            layoutManager = LinearLayoutManager(obtainContext())
            // The mall button opens the product list in supplier mode for that row's supplierId.
            supplierAdapter.setOnItemChildClickListener { adapter, view, position ->
                when (view.id) {
                    R.id.tv_see_mall -> {
                        ProductListActivity.startActivity(
                            obtainContext(),
                            ProductListActivity.SUPPLIER_MODE,
                            id = supplierAdapter.data[position].supplierId
                        )
                    }
                }
            }
            supplierAdapter.setOnLoadMoreListener({
                dialogLoading.show()
                presenter.loadMoreSupplier()
            }, v.rv_supplier)
            adapter = supplierAdapter
        }
        // Each choice shows one of three areas (order layout, supplier list, web view) and hides
        // the other two before loading its data.
        v.rg_all.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rb_my_go -> {
                    wb_money.visibility = View.GONE
                    rv_supplier.visibility = View.GONE
                    lay_order.visibility = View.VISIBLE
                    dialogLoading.show()
                    presenter.loadOrderCount()
                    // Reloads with the status kept from the last selected tab, so returning to
                    // this section keeps the previous filter.
                    presenter.loadOrder(status)
                }
                R.id.rb_supplier -> {
                    rv_supplier.visibility = View.VISIBLE
                    wb_money.visibility = View.GONE
                    lay_order.visibility = View.GONE
                    dialogLoading.show()
                    presenter.loadSupplier()
                }
                R.id.rb_money -> {

                    wb_money.visibility = View.VISIBLE
                    rv_supplier.visibility = View.GONE
                    lay_order.visibility = View.GONE
                    // The web view loads only while the fragment is attached to an activity. DOM
                    // storage is enabled and registryFunc is applied before the page loads, and
                    // the page reloads each time this option is chosen.
                    activity?.let {
                        wb_money.run {
                            settings.domStorageEnabled = true
                            it.registryFunc(this)
                            loadUrl("file:///android_asset/h5/index.html#" + "/order-statistic")
                        }

                    }
                }
            }
        }
        // After a login, selecting rb_my_go fires the change listener and loads orders. If that
        // button is already checked, RadioGroup reports no change and nothing reloads here.
        disposes += RxBus.register<LoginMessage>().normalScheduler().subscribe {
            v.rg_all.check(R.id.rb_my_go)
        }
    }

    /**
     * Refreshes the list and tab counts whenever the page resumes, but only for a signed-in user
     * on the order section.
     */
    override fun onResume() {
        super.onResume()
        if (AuthStore.isLogin() && v.rg_all.checkedRadioButtonId == R.id.rb_my_go) {
            presenter.loadOrder(status)
            presenter.loadOrderCount()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // Applies the same rule as onResume when the fragment becomes visible to the user. The
        // pager can make this page visible before its view exists; onResume loads it then.
        if (isVisibleToUser && AuthStore.isLogin() && view?.rg_all?.checkedRadioButtonId == R.id.rb_my_go
        ) {
            presenter.loadOrder(status)
            presenter.loadOrderCount()
        }
    }

    /**
     * A nested class with no reference to the fragment; it uses the adapter's mContext and the App
     * singleton for resources.
     */
    class OrderAdapter : BaseQuickAdapter<OrderListModel, BaseViewHolder>(R.layout.item_order) {
        override fun convert(helper: BaseViewHolder, item: OrderListModel) {
            GlideApp.with(mContext)
                .load(item.orderListPicture)
                .error(R.drawable.iv_default)
                .into(helper.getView<ImageView>(R.id.iv_commodity_icon))
            // Joins the spec values with "; ", for example values A and B give "A; B". A null spec
            // list passes null to setText.
            helper.setText(
                R.id.tv_color,
                item.specsList?.joinToString(separator = "; ", prefix = "", postfix = "") { it.paramValue }
            )
            // Stays empty unless the order is a group buy in state 1 or 4, and also when gpStatus
            // is not 1, 2 or 3.
            var teamPrompt = ""
            if ((item.orderState == 1 || item.orderState == 4) && item.isGroupBuy) {
                var gpEndTime = ""
                var gpDeliveryTime = ""
                // Dates are cut to their first 10 characters only when longer than 10. A date of
                // 10 characters or fewer leaves the placeholder as an empty string.
                if (item.gpEndTime.length > 10) {
                    gpEndTime = item.gpEndTime.substring(0, 10);
                }
                if (item.gpDeliveryTime.length > 10) {
                    gpDeliveryTime = item.gpDeliveryTime.substring(0, 10);
                }
                when (item.gpStatus) {
                    1 -> teamPrompt =
                        String.format(App.app.getString(R.string.team_going), gpEndTime)
                    2 -> teamPrompt =
                        String.format(App.app.getString(R.string.team_going), gpEndTime)
                    //组团成功
                    3 -> teamPrompt =
                        String.format(App.app.getString(R.string.team_success), gpDeliveryTime)

                }

            }
            // setGone(id, condition) shows the view when the condition is true and removes it from
            // layout when false, so each condition below lists the states in which that button
            // appears.
            helper
                .addOnClickListener(R.id.ll_order)
                .setText(R.id.tv_time, item.orderTime)
                .setText(
                    R.id.tv_status,
                    when (item.orderState) {
                        // States 0 to 3 map to their own labels, and every other state shows the
                        // cancelled label.
                        0 -> R.string.order_wait_pay
                        1 -> R.string.order_wait_send
                        2 -> R.string.order_wait_get
                        3 -> R.string.order_success
                        else -> R.string.order_cancel
                    }
                )
                .setText(
                    R.id.tv_team_prompt,
                    if (item.orderState == 1) teamPrompt else App.app.getString(R.string.team_error)
                )
                .setTextColor(
                    R.id.tv_team_prompt,
                    if (item.orderState == 1) ContextCompat.getColor(
                        App.app,
                        R.color.primary_orange_2
                    ) else ContextCompat.getColor(
                        App.app,
                        R.color.colorFFBA14
                    )
                )
                .setText(R.id.tv_goods_name, item.goodsName)
                .setText(
                    R.id.tV_goods_price,
                    String.format(
                        App.app.getString(R.string.format_price),
                        item.goodsPrice.let {
                                // Converts cents to a display string: 2000 becomes 20.0, which
                                // equals its integer part 20, so "20" is shown. 1990 becomes 19.9,
                                // which is not equal to 19, so the text is built from the double
                                // and shows "19.9".
                                cent ->
                            val intPrice = BigDecimal(cent).divide(BigDecimal(100)).toDouble().toInt()
                            val price = BigDecimal(cent).divide(BigDecimal(100)).toDouble()
                            val bigDecimal = BigDecimal(price.toString()).apply { setScale(2) }
                            (if (price == intPrice.toDouble()) {
                                BigDecimal.valueOf(intPrice.toLong())
                            } else {
                                bigDecimal
                            }).toString()
                        }
                    )
                )
                .setText(
                    R.id.tv_total_price, String.format(
                        App.app.getString(R.string.format_price),
                        if (item.isEditPrice) {
                            // With an edited price the updated total is shown, otherwise the
                            // original total; both go through the same cents-to-text conversion as
                            // the goods price.
                            item.totalPriceUpdate.let {
                                cent ->
                                val intPrice = BigDecimal(cent).divide(BigDecimal(100)).toDouble().toInt()
                                val price = BigDecimal(cent).divide(BigDecimal(100)).toDouble()
                                val bigDecimal = BigDecimal(price.toString()).apply { setScale(2) }
                                if (price == intPrice.toDouble()) {
                                    BigDecimal.valueOf(intPrice.toLong()).toString()
                                } else {
                                    bigDecimal.toString()

                                }

                            }
                        } else {
                            item.totalPrice.let {
                                cent ->
                                val intPrice = BigDecimal(cent).divide(BigDecimal(100)).toDouble().toInt()
                                val price = BigDecimal(cent).divide(BigDecimal(100)).toDouble()
                                val bigDecimal = BigDecimal(price.toString()).apply { setScale(2) }
                                if (price == intPrice.toDouble()) {
                                    BigDecimal.valueOf(intPrice.toLong()).toString()
                                } else {
                                    bigDecimal.toString()
                                }

                            }
                        }

                    )
                )
                .setText(
                    R.id.tv_freight_price, String.format(
                        App.app.getString(R.string.freight_price),
                        if (item.isEditPrice) {
                            // Freight follows the same edited or original choice as the total,
                            // with the same conversion.
                            item.freightUpdate.let {
                                cent ->
                                val intPrice = BigDecimal(cent).divide(BigDecimal(100)).toDouble().toInt()
                                val price = BigDecimal(cent).divide(BigDecimal(100)).toDouble()
                                val bigDecimal = BigDecimal(price.toString()).apply { setScale(2) }
                                if (price == intPrice.toDouble()) {
                                    BigDecimal.valueOf(intPrice.toLong()).toString()
                                } else {
                                    bigDecimal.toString()
                                }
                            }
                        } else {
                            item.freight.let {
                                cent ->
                                val intPrice = BigDecimal(cent).divide(BigDecimal(100)).toDouble().toInt()
                                val price = BigDecimal(cent).divide(BigDecimal(100)).toDouble()
                                val bigDecimal = BigDecimal(price.toString()).apply { setScale(2) }
                                if (price == intPrice.toDouble()) {
                                    BigDecimal.valueOf(intPrice.toLong()).toString()
                                } else {
                                    bigDecimal.toString()
                                }
                            }
                        }

                    )
                )
                .setText(
                    R.id.tv_number, String.format(
                        App.app.getString(R.string.number), item.goodsNumber
                    ).relativeSize(0.8f, 0, 1)
                )
                .setGone(R.id.iv_team, item.isGroupBuy)
                .setGone(R.id.tv_cancel_order, item.orderState == 0)
                .setGone(R.id.tv_go_pay, item.orderState == 0)
                .setGone(R.id.tv_see_logistics, item.orderState == 2)
                .setGone(R.id.tv_confirm_goods, item.orderState == 2)
                .setGone(
                    R.id.tv_once_again, item.orderState == 3 && !item.isGroupBuy
                )
                .setGone(
                    R.id.tv_generate_poster, item.orderState == 3
                )
                .setGone(
                    R.id.tv_team_prompt, (item.orderState == 1 && item.isGroupBuy) ||item.isPay
                )
                .setGone(
                    R.id.tv_color, !item.isGroupBuy
                )
                .addOnClickListener(R.id.tv_cancel_order)
                .addOnClickListener(R.id.tv_go_pay)
                .addOnClickListener(R.id.tv_see_logistics)
                .addOnClickListener(R.id.tv_confirm_goods)
                .addOnClickListener(R.id.tv_generate_poster)
                .addOnClickListener(R.id.tv_once_again)
        }
    }

    /**
     * An inner class so the goods click handler can call the fragment's obtainContext.
     */
    inner class SupplierAdapter :
        BaseQuickAdapter<SupplierListModel, BaseViewHolder>(R.layout.item_supplier) {
        override fun convert(helper: BaseViewHolder, item: SupplierListModel) {
            helper
                .addOnClickListener(R.id.tv_see_mall)
                .setText(R.id.tv_supplier_name, item.supplierName)
                .getView<RecyclerView>(R.id.rv_supplier_goods)
                .let {
                    // A new goods adapter and grid manager are created on each bind, so a recycled
                    // row never keeps the previous supplier's goods.
                    val goodsAdapter = GoodsAdapter()
                    // Three columns with scrolling disabled, so the nested list shows in one
                    // non-scrolling row inside the outer list.
                    it.layoutManager =
                        CustomGridLayoutManager(mContext, 3)
                    with(it.layoutManager as CustomGridLayoutManager) {
                        setScrollEnabled(false)
                    }
                    goodsAdapter.setOnItemClickListener { _, _, position ->
                        if (goodsAdapter.data[position].goodsType == 2) {
                            GroupBuyDetailActivity.gotoActivity(
                                goodsAdapter.data[position].goodsId,
                                obtainContext()
                            )
                        } else {
                            ProductDetailActivity.gotoActivity(
                                goodsAdapter.data[position].goodsId,
                                obtainContext()
                            )
                        }

                    }
                    // Shows at most the first three goods. subList is a view backed by the model's
                    // own list, not a copy.
                    goodsAdapter.setNewData(
                        if (item.goodsList.size > 3) {
                            item.goodsList.subList(0, 3)
                        } else {
                            item.goodsList
                        }
                    )
                    it.adapter = goodsAdapter
                }

        }
    }

    inner class GoodsAdapter :
        BaseQuickAdapter<GoodsListModel, BaseViewHolder>(R.layout.item_supplier_goods) {
        override fun convert(helper: BaseViewHolder, item: GoodsListModel) {
            GlideApp.with(mContext)
                .load(item.coverImage)
                .error(R.drawable.iv_default)
                .into(helper.getView<ImageView>(R.id.rv_goods_logo))
            helper
                .setText(R.id.tv_goods_name, item.goodsName)
                .setText(R.id.tv_market_price, item.showPrice)
                .setText(
                    R.id.tv_group_buying_price, String.format(
                        App.app.getString(R.string.format_price),
                        item.disparity.let {
                                cent ->
                            val intPrice = BigDecimal(cent).divide(BigDecimal(100)).toDouble().toInt()
                            val price = BigDecimal(cent).divide(BigDecimal(100)).toDouble()
                            val bigDecimal = BigDecimal(price.toString()).apply { setScale(2) }

                            (if (price == intPrice.toDouble()) {
                                BigDecimal.valueOf(intPrice.toLong())
                            } else {
                                bigDecimal
                            }).toString()

                        }

                    )
                )

        }
    }

    /**
     * Replaces the data with a first page. A page shorter than PAGE_SIZE ends load-more, and a
     * full page leaves it enabled for the next request.
     */
    override fun refreshList(list: List<OrderListModel>) {
        orderAdapter.emptyView = mEmptyView
        orderAdapter.setNewData(list)
        if (list.size < Setting.PAGE_SIZE) {
            orderAdapter.loadMoreEnd()
        }
    }

    /**
     * Appends a further page. A short page marks the end, and a full page only finishes this load
     * so the next one can start.
     */
    override fun renderMoreList(list: List<OrderListModel>) {
        orderAdapter.addData(list)
        if (list.size < Setting.PAGE_SIZE) {
            orderAdapter.loadMoreEnd()
        } else {
            orderAdapter.loadMoreComplete()
        }
    }

    /**
     * Marks the current load-more as failed so the adapter offers a retry.
     */
    override fun loadError() {

        orderAdapter.loadMoreFail()
    }

    /**
     * Same paging rule as refreshList, applied to the supplier list with its own empty view.
     */
    fun refreshSupplierList(list: List<SupplierListModel>) {
        supplierAdapter.emptyView = mEmptyViewSupplier
        supplierAdapter.setNewData(list)
        if (list.size < Setting.PAGE_SIZE) {
            supplierAdapter.loadMoreEnd()
        }
    }

    fun renderSupplierMoreList(list: List<SupplierListModel>) {
        supplierAdapter.addData(list)
        if (list.size < Setting.PAGE_SIZE) {
            supplierAdapter.loadMoreEnd()
        } else {
            supplierAdapter.loadMoreComplete()
        }
    }

    fun loadSupplierError() {

        supplierAdapter.loadMoreFail()
    }

    override val presenter by lazy { OrderPresenter(coroutineContext, this) }
    private val dialogLoading by lazy { CommonUtils.dialogLoading(obtainContext()) }
    /**
     * Replaces the data without touching load-more state, unlike refreshList.
     */
    fun getOrderSuccess(list: List<OrderListModel>) {
        isOne = true
        orderAdapter.emptyView = mEmptyView
        orderAdapter.setNewData(list)
    }

    /**
     * Built once and reused as the empty view for every order refresh. Inflating with a null
     * parent means the root's layout params are not applied.
     */
    private val mEmptyView: View by lazy {
        val root = LayoutInflater.from(obtainContext()).inflate(R.layout.activity_empty, null)
        root.tv_empty.text = (App.app.getString(R.string.empty_order))
        root.iv_empty.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.empty_order)!!)
        root
    }
    private val mEmptyViewSupplier: View by lazy {
        val root = LayoutInflater.from(obtainContext()).inflate(R.layout.activity_empty, null)
        root.tv_empty.text = (App.app.getString(R.string.empty_supplier))
        root.iv_empty.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.empty_supplier)!!)
        root
    }

    /**
     * Replaces the supplier data without the empty view or page-size check that
     * refreshSupplierList applies.
     */
    fun loadSuccess(list: List<SupplierListModel>) {
        supplierAdapter.setNewData(list)
    }

    /**
     * While a message is already showing, a new one is dropped rather than replacing it.
     */
    fun showMessageDialog(message: String) {
        if (!mDialog.isShowing) {
            mDialog.run {
                setMessage(message)
                show()
            }
        }
    }

    /**
     * Shows a confirm popup and stores it in popWindow so loadConfirmSuccess can close it. The
     * confirm button sends a cancel request for any type other than 0, and a receipt confirmation
     * for 0.
     */
    private fun allPop(orderId: Long, type: Int) {
        val allPop = PopupWindowAll()
        val popView = PopupWindowAll().popView(obtainContext())
        popWindow = allPop.popShow(
            popView,
            if (type == 0) App.app.getString(R.string.please_confrim_goods) else App.app.getString(R.string.please_confrim_cancel),
            "",
            isShowCancel = true,
            isTitle = false
        )

        popView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            if (type != 0) {
                dialogLoading.show()
                presenter.loadCancelOrder(orderId)
            } else {
                dialogLoading.show()
                presenter.loadOrderConfirm(orderId)
            }
        }
    }

    /**
     * The window is kept in a local variable, not popWindow, so only its own button closes it.
     */
    private fun checkLogistics() {
        val allPop = PopupWindowAll()
        val popView = PopupWindowAll().popView(obtainContext())
        val popWindow = allPop.popShow(
            popView,
            App.app.getString(R.string.logistics_code_copy),
            App.app.getString(R.string.http_check),
            isShowCancel = false,
            isTitle = true
        )
        popView.findViewById<TextView>(R.id.tv_confirm).text = App.app.getString(R.string.i_know)
        popView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            PopupWindowAll().closePop(popWindow)
        }
    }

    private var popWindow: PopupWindow? = null
    private var type: Int = 0
    /**
     * Reloads the current tab and the counts, shows a toast when the success text is not empty,
     * then closes the popup from allPop. It expects popWindow to be set, since the !! throws when
     * it is null.
     */
    fun loadConfirmSuccess() {
        presenter.loadOrder(status)
        presenter.loadOrderCount()
        val msg = App.app.getString(R.string.certificat_success)
        if (msg.isNotEmpty()) {
            CommonUtils.showToast(App.app, msg)
        }
        val allPop = PopupWindowAll()
        allPop.closePop(popWindow!!)
    }

    /**
     * Also dismisses the loading dialog so a failed request does not leave it showing.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    /**
     * Only the wait-pay, wait-shipment and shipped counts update badges; other states in the data
     * are skipped. Each count is matched to tabs by comparing the state with the tab tag, so a
     * state with no tab updates nothing.
     */
    fun renderOrderCount(data: List<OrderCountModel>) {
        data.forEach { item ->
            if (item.orderState == OrderState.WAIT_PAY
                || item.orderState == OrderState.WAIT_SHIPMENT
                || item.orderState == OrderState.SHIPPED
            ) {

                (0 until v.mTabLayout.tabCount).forEach { i ->
                    v.mTabLayout.getTabAt(i)?.run {
                        if (item.orderState == this.tag) {
                            (this.customView as? OrderTabView)?.setNumber(item.count)
                        }
                    }
                }

            }
        }
    }

}
