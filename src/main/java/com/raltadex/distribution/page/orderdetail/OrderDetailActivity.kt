/*
 * Shows one order's details and offers the next action that fits its state. onResume shows a
 * loading dialog and asks the presenter to load the order whose id comes from the launching
 * intent. loadSuccess stores the model and its state, then fills every view and sets visibility by
 * state. The bottom and cancel buttons read that stored state, so they depend on a load having
 * finished. Confirming receipt or cancelling goes through a popup whose confirm button calls the
 * presenter, and loadConfirmSuccess later closes the popup kept in popWindow.
 */
package com.raltadex.distribution.page.orderdetail

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.CountdownViewText
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.storedetail.StoreDetailActivity
import com.raltadex.distribution.widget.PopupWindowAll
import com.raltadex.distribution.wxapi.WXPayEntryActivity
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.coroutines.Dispatchers

/**
 * desc : 订单详情
 */
class OrderDetailActivity : BaseMvpActivity<OrderDetailPresenter>() {
    /**
     * Intent extra key for the order id, also reused as the bundle key when the order is handed to
     * WXPayEntryActivity.
     */
    companion object {
        const val KEY_ORDER_ID = "key_order_id"
    }

    /**
     * Last model passed to loadSuccess; it stays null until then, and the bottom button handler
     * dereferences it with !!, so that handler relies on a completed load.
     */
    private var orderData: OrderDetailModel? = null

    /**状态：0 待付款；1 待发货；2 待收货；3 已完成；4 订单已取消*/
    private var orderStatus = 0
    /**
     * Popup opened by allPop; loadConfirmSuccess closes it with !!, so a confirm success has to
     * follow an allPop call.
     */
    private var popWindow: PopupWindow? = null

    override val layoutRes = R.layout.activity_order_detail

    /**
     * Read once from the launching intent; 0 when the extra is absent.
     */
    private val orderId: Long by lazy { intent.getLongExtra(KEY_ORDER_ID, 0) }
    /**
     * Copied from the loaded model so the copy button can put it on the clipboard; empty before
     * the first load.
     */
    private var logisticsNo = ""
    /**
     * Filled in loadSuccess for the order-number copy button; empty before the first load.
     */
    private var orderNo = ""

    /**
     * Created on first use, shown before each presenter request and dismissed through closeDialog.
     */
    private val dialogLoading by lazy { CommonUtils.dialogLoading(obtainContext()) }

    override val presenter: OrderDetailPresenter by lazy { OrderDetailPresenter(Dispatchers.Main, this) }

    override fun initViews(savedInstanceState: Bundle?) {
        // After copying the logistics number this shows the logistics popup from checkLogistics
        // rather than a toast.
        tv_code_copy.setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.text = logisticsNo
            checkLogistics()
        }

        tv_order_code_copy.setOnClickListener {
            val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            cm.text = orderNo
            val msg = App.app.getString(R.string.copy_success)
            // The toast is skipped when the resource string is empty.
            if (msg.isNotEmpty()) {
                CommonUtils.showToast(App.app, msg)
            }
        }

        tv_order_enter.setOnClickListener {
            // Dispatches on the state saved by loadSuccess: 0 opens payment, 2 asks to confirm
            // receipt, 3 buys again; 1, 4 and other values do nothing, and loadSuccess hides the
            // button for them.
            when (orderStatus) {
                0 -> {
                    val activity: Activity = this@OrderDetailActivity
                    val bundle = Bundle()
                    bundle.putLong(KEY_ORDER_ID, orderId)
                    bundle.putString("key_order_no", orderData!!.orderNo)
                    // The amount sent to payment follows the same rule as tv_order_price: the
                    // edited total when isEditPrice, otherwise the original total.
                    bundle.putLong(
                        "key_order_money",
                        if (orderData!!.isEditPrice) orderData!!.totalPriceUpdate else orderData!!.totalPrice
                    )
                    bundle.putInt("key_activity_type", WXPayEntryActivity.KEY_ORDER_DETAIL)
                    val intent = Intent(activity, WXPayEntryActivity::class.java)
                    intent.putExtras(bundle)
                    activity.startActivity(intent)
                }
                // Type 0 makes allPop show the confirm-receipt prompt and call loadOrderConfirm.
                2 -> allPop(orderId, 0)
                3 -> {
                    // Opens the group-buy page or the normal product page by isGroupBuy, although
                    // loadSuccess hides this button for group-buy orders in state 3.
                    if (orderData!!.isGroupBuy) {
                        GroupBuyDetailActivity.gotoActivity(orderData!!.goodsId, obtainContext())
                    } else {
                        ProductDetailActivity.gotoActivity(orderData!!.goodsId, obtainContext())
                    }
                }
            }
        }

        tv_order_cancel.setOnClickListener {
            // Any type other than 0 makes allPop show the cancel prompt and call loadCancelOrder;
            // 100 is simply nonzero.
            allPop(orderId, 100)
        }
    }

    /**
     * Reloads on every resume, so the page refreshes after returning from payment or another
     * screen.
     */
    override fun onResume() {
        super.onResume()
        dialogLoading.show()
        presenter.loadOrderDetail(orderId)
    }

    /**
     * Runs after receipt is confirmed: toast, dismiss the loading dialog, reload without showing
     * the dialog again, then close the confirm popup.
     */
    fun loadConfirmSuccess() {
        val msg = App.app.getString(R.string.certificat_success)
        if (msg.isNotEmpty()) {
            CommonUtils.showToast(App.app, msg)
        }
        closeDialog()
        presenter.loadOrderDetail(orderId)
        PopupWindowAll().closePop(popWindow!!)
    }

    /**
     * Overwrites every field and view from the model on each call, including listeners, so
     * repeated reloads replace rather than add state.
     */
    fun loadSuccess(data: OrderDetailModel) {
        orderData = data
        orderStatus = data.orderState

        // Stays empty unless a group-buy order in state 1 or 4 has gpStatus 1, 2 or 3; only the
        // state 1 branch shows it.
        var teamPrompt = ""
        tv_store_name.visibility = if (data.isExtendStore) View.VISIBLE else View.GONE
        if (data.isExtendStore) {
            tv_store_name.text = data.shopName!!
            // The listener is attached only for extended stores, and shopId is dereferenced with
            // !! when tapped.
            tv_store_name.setOnClickListener {
                StoreDetailActivity.gotoActivity(obtainContext(), data.shopId!!)
            }
        }

        ll_product.setOnClickListener {
            if (data.isGroupBuy) {
                GroupBuyDetailActivity.gotoActivity(data.goodsId, obtainContext())
            } else {
                ProductDetailActivity.gotoActivity(data.goodsId, obtainContext())
            }
        }

        // The prompt is built for states 1 and 4, but only state 1 puts it on screen.
        if ((data.orderState == 1 || data.orderState == 4) && data.isGroupBuy) {
            var gpEndTime = ""
            var gpDeliveryTime = ""

            // Keeps the first 10 characters; a 19-character value is cut to 10, while a value of
            // 10 characters or fewer leaves gpEndTime empty.
            if (data.gpEndtime.isNotEmpty() && data.gpEndtime.length > 10) {
                gpEndTime = data.gpEndtime.substring(0, 10)
            }

            if (data.gpDeliveryTime.isNotEmpty() && data.gpDeliveryTime.length > 10) {
                gpDeliveryTime = data.gpDeliveryTime.substring(0, 10)
            }


            // gpStatus 1 and 2 both give team_going with the end date, 3 gives team_success with
            // the delivery date, and other values leave the prompt empty.
            when (data.gpStatus) {
                1 -> teamPrompt = String.format(App.app.getString(R.string.team_going), gpEndTime)
                2 -> teamPrompt = String.format(App.app.getString(R.string.team_going), gpEndTime)
                3 -> teamPrompt = String.format(App.app.getString(R.string.team_success), gpDeliveryTime)
            }
        }

        when (data.orderState) {
            0 -> {
                val btnFormat = String.format(
                    App.app.getString(R.string.order_go_pay),
                    if (data.isEditPrice) {
                        CommonUtils.transPrice(data.totalPriceUpdate)
                    } else {
                        CommonUtils.transPrice(data.totalPrice)
                    }
                )
                tv_order_enter.text = btnFormat
                tv_order_status.text = App.app.getString(R.string.order_wait_pay)
                tv_order_status_min.text = App.app.getString(R.string.order_wait_pay)
                iv_order_status.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.wait_pay)!!)
                // Scaled by 1000 before being passed to the countdown, so 90 becomes 90000.
                val timeRemaining = data.timeRemaining * 1000
                cv_pay_time.timeStep = object : CountdownViewText.TimeStep {
                    override fun step(formatTime: String?) {
                        // Each tick is posted to the view's queue before the text is set.
                        cv_pay_time.post {
                            cv_pay_time.text = formatTime
                            // When the text reaches exactly "00:00:00" the order is reloaded with
                            // the loading dialog, so the page picks up whatever state the order
                            // now has.
                            if (formatTime == "00:00:00") {
                                dialogLoading.show()
                                presenter.loadOrderDetail(orderId)
                            }
                        }
                    }

                    override fun over() { }

                }
                // The countdown is started again on every load of an unpaid order, including the
                // reload in onResume.
                cv_pay_time.start(timeRemaining)
            }

            1 -> {
                tv_order_status.text = App.app.getString(R.string.order_wait_send)
                tv_order_status_min.text = App.app.getString(R.string.order_wait_send)
                iv_order_status.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.wait_goods)!!)
                if (!data.isGroupBuy) {
                    tv_order_message.text = App.app.getString(R.string.order_wait_send_prompt)
                } else {
                    tv_order_message.text = teamPrompt
                }
            }

            2 -> {
                tv_order_enter.text = App.app.getString(R.string.confirm_goods)
                tv_order_status.text = App.app.getString(R.string.order_wait_get)
                tv_order_status_min.text = App.app.getString(R.string.order_wait_get)
                iv_order_status.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.wait_get_goods)!!)
                tv_order_message.text = App.app.getString(R.string.order_wait_get_prompt)
            }

            3 -> {
                tv_order_enter.text = App.app.getString(R.string.once_again)
                tv_order_status.text = App.app.getString(R.string.order_success)
                tv_order_status_min.text = App.app.getString(R.string.order_success)
                iv_order_status.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.order_success)!!)
            }

            else -> {
                tv_order_status.text = App.app.getString(R.string.order_cancel)
                tv_order_status_min.text = App.app.getString(R.string.order_cancel)
                iv_order_status.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.order_cancel)!!)
                // An unpaid cancel shows order_cancel_time when cancelType is 3 and
                // order_cancel_prompt otherwise; a paid cancel shows team_error.
                if (!data.isPay) {
                    tv_order_message.text = if (data.cancelType == 3) {
                        App.app.getString(R.string.order_cancel_time)
                    } else {
                        App.app.getString(R.string.order_cancel_prompt)
                    }
                } else {
                    tv_order_message.text = App.app.getString(R.string.team_error)
                }
            }
        }

        // Logistics details appear only for states 2 and 3.
        lay_logistics.visibility = if (data.orderState == 2 || data.orderState == 3) {
            View.VISIBLE
        } else {
            View.GONE
        }


        lay_pay_time.visibility = if (data.orderState == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }


        tv_order_cancel.visibility = if (data.orderState == 0) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The message line shows for every state except 0 and 3, which include 4 and unknown
        // values.
        tv_order_message.visibility = if (data.orderState != 0 && data.orderState != 3) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Matches the click handler: pay in 0, confirm in 2, buy again in 3 only for non-group-buy
        // orders.
        tv_order_enter.visibility = if (data.orderState == 0 || data.orderState == 2
            || (data.orderState == 3 && !data.isGroupBuy)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Payment type is hidden for unpaid and cancelled orders.
        lay_pay_type.visibility = if (data.orderState != 0 && data.orderState != 4) {
            View.VISIBLE
        } else {
            View.GONE
        }

        tv_address_name.text = data.receiver
        tv_address_mobile.text = data.mobileNumber
        tv_address_detail.text = data.address
        logisticsNo = data.logisticsNo
        tv_logistics_code.text = data.logisticsNo
        GlideApp.with(obtainContext())
            .load(data.orderListPicture)
            .error(R.drawable.iv_default)
            .into(iv_goods_logo)
        tv_goods_content.text = data.goodsName

        tv_goods_attribute.visibility = if (!data.isGroupBuy) View.VISIBLE else View.GONE
        val specsList = data.specsList
        // A null specsList leaves the text null; two specs with values A and B show as "A; B".
        tv_goods_attribute.text = specsList?.joinToString(separator = "; ") {
            it.paramValue
        }

        // Original prices are written only for edited orders and are not cleared otherwise.
        if (data.isEditPrice) {
            tv_goods_origin_all_price.text =
                String.format(App.app.getString(R.string.origin_format_price), CommonUtils.transPrice(data.totalGoodsprice))
            tv_origin_logistics_price.text =
                String.format(App.app.getString(R.string.origin_format_price), CommonUtils.transPrice(data.freight))
            tv_origin_order_price.text =
                String.format(App.app.getString(R.string.origin_format_price), CommonUtils.transPrice(data.totalPrice))
        }

        tv_goods_price.text =
            String.format(App.app.getString(R.string.format_price), CommonUtils.transPrice(data.goodsPrice))
        tv_goods_number.text =
            String.format(App.app.getString(R.string.number), data.goodsNumber).relativeSize(0.8f, 0, 1)
        // Count times unit price before formatting, e.g. 3 × 500 = 1500; it is used only when the
        // price was not edited.
        val allPrice = data.goodsNumber * data.goodsPrice

        tv_goods_all_price.text = String.format(
            App.app.getString(R.string.format_price),
            if (data.isEditPrice) {
                CommonUtils.transPrice(data.totalGoodspriceUpdate)
            } else {
                CommonUtils.transPrice(allPrice)
            }
        )

        tv_logistics_price.text = String.format(
            App.app.getString(R.string.format_price),
            if (data.isEditPrice) {
                CommonUtils.transPrice(data.freightUpdate)
            } else {
                CommonUtils.transPrice(data.freight)
            }
        )

        tv_order_price.text = String.format(
            App.app.getString(R.string.format_price),
            if (data.isEditPrice) {
                CommonUtils.transPrice(data.totalPriceUpdate)
            } else {
                CommonUtils.transPrice(data.totalPrice)
            }
        )
        orderNo = data.orderNo
        tv_order_code.text = data.orderNo
        tv_order_time.text = data.orderTime
        // payType 0 shows wx_pay, and any other value shows zfb_pay.
        tv_order_pay_type.text = if (data.payType == 0) {
            App.app.getString(R.string.wx_pay)
        } else {
            App.app.getString(R.string.zfb_pay)
        }
        // whetherInvoice 1 shows together_send, and any other value shows null_send.
        tv_invoice_message.text = if (data.whetherInvoice == 1) {
            App.app.getString(R.string.together_send)
        } else {
            App.app.getString(R.string.null_send)
        }
    }

    /**
     * Shows a two-button prompt: type 0 for confirming receipt, anything else for cancelling, and
     * keeps the popup in popWindow.
     */
    private fun allPop(orderId: Long, type: Int) {
        val popView = PopupWindowAll().popView(obtainContext())
        popWindow = PopupWindowAll().popShow(
            popView, if (type == 0) {
                App.app.getString(R.string.please_confrim_goods)
            } else {
                App.app.getString(R.string.please_confrim_cancel)
            }, "", true, false
        )

        // Confirm starts the request but leaves the popup open; only the receipt path closes it
        // later in loadConfirmSuccess.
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
     * Base error handling runs first, then the loading dialog is dismissed so it never stays up
     * after a failed request.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    /**
     * Dismisses only when showing, so calling it twice or before any request does nothing.
     */
    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    /**
     * Tells the user the logistics number was copied; the confirm button is relabelled i_know and
     * closes this popup, which is not kept in popWindow.
     */
    private fun checkLogistics() {
        val popView = PopupWindowAll().popView(obtainContext())
        val popShow = PopupWindowAll().popShow(
            popView, App.app.getString(R.string.logistics_code_copy),
            App.app.getString(R.string.http_check), false, true
        )

        val tvConfirm = popView.findViewById<TextView>(R.id.tv_confirm)
        tvConfirm.text = App.app.getString(R.string.i_know)
        tvConfirm.setOnClickListener {
            PopupWindowAll().closePop(popShow)
        }
    }
}
