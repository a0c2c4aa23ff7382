/*
 * Shows the result of a payment: the amount, a success or failure icon and message, and two
 * buttons whose targets depend on the flow that opened the screen. Every input comes from an
 * intent extra and is read lazily the first time initViews uses it. activityType is compared
 * against WXPayEntryActivity constants to pick the card-specific text, to hide the order button
 * and to decide where each button leads.
 */
package com.raltadex.distribution.page.payresult

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.FetchMyCardsMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.orderdetail.OrderDetailActivity
import com.raltadex.distribution.wxapi.WXPayEntryActivity
import java.math.BigDecimal
import kotlinx.android.synthetic.main.activity_pay_result.*
import kotlinx.coroutines.Dispatchers

class PayResultActivity : BaseMvpActivity<PayResultPresenter>() {

    companion object {
        const val KEY_RESULT = "key_result"
    }

    override val layoutRes: Int
        get() = R.layout.activity_pay_result

    override val presenter: PayResultPresenter by lazy {
        PayResultPresenter(Dispatchers.Main, this)
    }

    /**
     * A missing extra reads as false, so the screen then shows the failure state.
     */
    private val result: Boolean by lazy { intent.getBooleanExtra(KEY_RESULT, false) }

    private val orderId: Long by lazy { intent.getLongExtra("key_order_id", 0) }

    /**
     * A missing extra gives 0, which passes the whole-number check and is shown as "0".
     */
    private val orderPrice: Long by lazy { intent.getLongExtra("key_order_money", 0) }

    private val activityType: Int by lazy { intent.getIntExtra("key_activity_type", 0) }

    override fun initViews(savedInstanceState: Bundle?) {
        val priceFormat = App.app.getString(R.string.format_price)
        // orderPrice is in cents; whole amounts are shown without decimals
        val price = BigDecimal(orderPrice).divide(BigDecimal(100)).toDouble()
        // For example, 1200 cents gives 12.0, which equals its int value, so "12" is shown. 1250
        // gives 12.5, which goes to the else branch.
        val format = if (price == price.toInt().toDouble()) {
            BigDecimal.valueOf(price.toLong())
        } else {
            val x = BigDecimal(price.toString())
            // Pads the value to two decimals, so 12.5 becomes 12.50. No rounding mode is given, so
            // setScale throws if the string has more than two decimals.
            x.setScale(2)
        }
        tv_price.text = String.format(priceFormat, format.toString())

        if (result) {
            iv_pay_result.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.iv_pay_success)!!)
            // Card-specific success text is used only for a successful payment. A failure shows
            // the same text in every flow.
            if (activityType == WXPayEntryActivity.KEY_CARD) {
                tv_pay_result.text = App.app.getString(R.string.pay_success_card)
            } else {
                tv_pay_result.text = App.app.getString(R.string.pay_success)
            }
        } else {
            iv_pay_result.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.iv_pay_failure)!!)
            tv_pay_result.text = App.app.getString(R.string.pay_failure)
        }

        // The order button is hidden in the card flow, so its click handler below only acts in the
        // other flows.
        tv_see_order.visibility = if (activityType == WXPayEntryActivity.KEY_CARD) View.GONE else View.VISIBLE

        // In the card flow the screen just closes. Otherwise the main screen is started before
        // closing. In both branches FetchMyCardsMessage is posted on RxBus after the navigation
        // calls.
        tv_go_buy.setOnClickListener {
            if (activityType == WXPayEntryActivity.KEY_CARD) {
                finish()
            } else {
                startActivity(Intent(this, MainActivity::class.java))
                finish()
            }
            RxBus.post(FetchMyCardsMessage)
        }

        tv_see_order.setOnClickListener {
            // When the order-detail flow opened this screen, closing it returns there. Otherwise
            // the detail screen is started with orderId under the same key this screen reads, and
            // then this screen closes.
            if (activityType == WXPayEntryActivity.KEY_ORDER_DETAIL) {
                finish()
            } else {
                val bundle = Bundle()
                bundle.putLong("key_order_id", orderId)
                val detailIntent = Intent(this, OrderDetailActivity::class.java)
                detailIntent.putExtras(bundle)
                startActivity(detailIntent)
                finish()
            }
        }
    }
}
