/*
 * Shows the details of one earning record that the launching Intent passes in. It fills a fixed
 * set of labels once, in initViews. The record is read lazily from the extra stored under
 * KEY_EARNING_DATA, so the caller must put an EarningModel there before starting the screen. The
 * presenter is also created lazily and is bound to the main dispatcher.
 */
package com.raltadex.distribution.page.earningdetail

import android.os.Bundle
import android.widget.TextView
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.encryptPhone
import com.raltadex.distribution.page.earning.EarningModel
import kotlinx.coroutines.Dispatchers
import com.raltadex.distribution.ext.CommonUtils.formatPrice

class EarningDetailActivity: BaseMvpActivity<EarningDetailPresenter>() {

    override val presenter: EarningDetailPresenter by lazy {
        EarningDetailPresenter(Dispatchers.Main, this)
    }

    override val layoutRes = R.layout.activity_earning_detail

    /**
     * This is resolved on the first access, which happens in initViews, so the Intent must already
     * carry the parcelable extra.
     */
    private val earningModel: EarningModel by lazy {
        intent.getParcelableExtra<EarningModel>(KEY_EARNING_DATA)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_earning_time)?.text = earningModel.dealTime
        findViewById<TextView>(R.id.tv_earning_money)?.text = String.format(App.app.getString(R.string.format_price), formatPrice(earningModel.gmv))
        (earningModel.rate * 100).let {
            findViewById<TextView>(R.id.tv_money_proportion)?.text = String.format(App.app.getString(R.string.earning_rate), it)
        }
        findViewById<TextView>(R.id.tv_may_money)?.text = String.format(App.app.getString(R.string.format_price), formatPrice(earningModel.expectMoney))
        findViewById<TextView>(R.id.tv_get_money)?.text = String.format(App.app.getString(R.string.format_price), formatPrice(earningModel.actualMoney))
        // Income types 0 to 3 each map to a level label, and any other value shows the same text
        // as type 3.
        findViewById<TextView>(R.id.tv_earning_type)?.text = when(earningModel.incomeType) {
            0 -> App.app.getString(R.string.one_card_level)
            1 -> App.app.getString(R.string.two_card_level)
            2 -> App.app.getString(R.string.one_goods_level)
            3 -> App.app.getString(R.string.two_goods_level)
            else -> App.app.getString(R.string.two_goods_level)
        }
        // Any status outside 0 to 2 falls back to the cancelled label.
        findViewById<TextView>(R.id.tv_earning_status)?.text = App.app.getString(when(earningModel.status) {
            0 -> R.string.earn_state_freeze
            1 -> R.string.earn_state_complete
            2 -> R.string.earn_state_cancel
            else -> R.string.earn_state_cancel
        })
        findViewById<TextView>(R.id.tv_link_order)?.text = earningModel.orderId.toString()
        // The order user is shown through encryptPhone rather than as the raw value.
        findViewById<TextView>(R.id.tv_order_user)?.text = earningModel.orderUser.encryptPhone()
    }

    companion object {
        const val KEY_EARNING_DATA = "key_earning_data"
    }

}
