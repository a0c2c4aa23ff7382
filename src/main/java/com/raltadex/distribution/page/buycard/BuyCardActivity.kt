/*
 * Shows the cards that can be bought for one product, lets the user pick one, orders it and opens
 * WXPayEntryActivity to pay. initViews shows a loading dialog and asks the presenter for the card
 * list by productId. loadSuccess fills the adapter, and a tap on the enter button of the selected
 * card asks the presenter to order it and remembers that row. loadCardSuccess then reads that
 * row's price, passes it with the order id to the payment screen and closes this one. Which card
 * is selected is held in each CardModel's check field.
 */
package com.raltadex.distribution.page.buycard

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.relativeSize
import com.raltadex.distribution.wxapi.WXPayEntryActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import java.math.BigDecimal

class BuyCardActivity : BaseMvpActivity<BuyCardPresenter>() {

    override val layoutRes = R.layout.activity_buy_card
    override val presenter by lazy { BuyCardPresenter(coroutineContext, this) }
    private val cardAdapter by lazy { CardAdapter() }
    /**
     * Row of the card being ordered; set when an order is sent and read back in loadCardSuccess.
     */
    private var checkPosition = 0
    /**
     * Falls back to 0 when the launching intent carries no product id.
     */
    private val productId by lazy { intent.getLongExtra(KEY_PRODUCT_ID, 0) }
    /**
     * Inflated without a parent and attached to the adapter only in loadSuccess, so it cannot show
     * before the first load.
     */
    private val mEmptyView by lazy {
        val view = LayoutInflater.from(obtainContext()).inflate(R.layout.activity_empty, null)
        view.findViewById<TextView>(R.id.tv_empty).text = App.app.getString(R.string.empty_supplier)
        view.findViewById<ImageView>(R.id.iv_empty).setImageDrawable(ContextCompat.getDrawable(
                App.app,
                R.drawable.empty_supplier
        )!!)
        view
    }
    private val dialogLoading: QMUITipDialog by lazy { CommonUtils.dialogLoading(obtainContext()) }

    override fun initViews(savedInstanceState: Bundle?) {
        val rvBuyCard = findViewById<RecyclerView>(R.id.rv_buy_card)
        rvBuyCard.layoutManager = LinearLayoutManager(obtainContext())
        cardAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.tv_card_enter -> {
                    // Only the selected card can be ordered; tapping enter on any other row does
                    // nothing.
                    if (cardAdapter.data[position].check) {
                        dialogLoading.show()
                        presenter.orderCard(cardAdapter.data[position].cardId)
                        checkPosition = position
                    }
                }
                R.id.iv_check -> {
                    // Clearing every flag before setting one keeps exactly one card selected, and
                    // the full refresh redraws every row's icon and button.
                    cardAdapter.data.forEach { it.check = false }
                    cardAdapter.data[position].check = true
                    cardAdapter.notifyDataSetChanged()
                }
                else -> { }
            }
        }
        rvBuyCard.adapter = cardAdapter
        dialogLoading.show()
        presenter.getCardList(productId)
    }

    fun loadSuccess(list: MutableList<CardModel>) {
        // With an empty list the adapter keeps its current data, so the empty view appears only if
        // that data is empty too.
        cardAdapter.setEmptyView(mEmptyView)
        if (list.isNotEmpty()) {
            // The first card is preselected so its enter button works without a tap on the check
            // icon.
            list[0].check = true
            cardAdapter.setNewData(list)
        }
    }

    fun loadCardSuccess(orderId: String) {
        val bundle = Bundle()
        bundle.putString("key_order_no", orderId)
        // promotionPrice is passed on in cents, as stored in the model.
        bundle.putLong("key_order_money", cardAdapter.data[checkPosition].promotionPrice)
        bundle.putInt("key_activity_type", WXPayEntryActivity.KEY_CARD)
        val intent = Intent(this@BuyCardActivity, WXPayEntryActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    class CardAdapter : BaseQuickAdapter<CardModel,
            BaseViewHolder>(R.layout.item_buy_card) {
        override fun convert(helper: BaseViewHolder, item: CardModel) {
            with(helper) {
                addOnClickListener(R.id.tv_card_enter)
                addOnClickListener(R.id.iv_check)
                setText(R.id.tv_card_name, item.cardName)
                setText(R.id.tv_card_time,
                        String.format(App.app.getString(R.string.effective_time), item.effective))
                // Prices are in cents; whole amounts are shown without decimals
                setText(R.id.tv_old_price, String.format(App.app.getString(R.string.old_price),
                        BigDecimal(item.oldPrice).divide(BigDecimal(100.0)).toDouble().let { price ->
                            val intPrice = price.toInt()
                            // Worked example: oldPrice 1990 becomes 19.9, which is not whole, so
                            // "19.9" is shown; 2000 becomes 20.0, equal to 20, so "20" is shown.
                            val bigDecimal = BigDecimal(price.toString())
                            bigDecimal.setScale(2)
                            if (price == intPrice.toDouble()) intPrice.toBigDecimal().toString() else bigDecimal.toString()
                        }))
                setText(R.id.tv_new_price, String.format(App.app.getString(R.string.new_price),
                        BigDecimal(item.promotionPrice).divide(BigDecimal(100.0)).toDouble().let { price ->
                            val intPrice = price.toInt()
                            val bigDecimal = BigDecimal(price.toString())
                            bigDecimal.setScale(2)
                            if (price == intPrice.toDouble()) intPrice.toBigDecimal().toString() else bigDecimal.toString()
                        }).let {
                    // The span end is one past the "¥" in the formatted text; if the symbol is
                    // missing, indexOf gives -1 and the end becomes 0.
                    it.relativeSize(0.6f, 0, it.indexOf("¥") + 1)
                }).setText(R.id.tv_content_vip, item.cardDetails)
                // The check icon and the enter button's background both follow item.check, so
                // selected and unselected rows look different.
                setImageDrawable(R.id.iv_check,
                        if (item.check) ContextCompat.getDrawable(App.app, R.drawable.card_yes)!!
                        else ContextCompat.getDrawable(App.app, R.drawable.card_no)!!).setBackgroundRes(
                        R.id.tv_card_enter,
                        if (item.check) R.drawable.btn_enter_gradient else R.drawable.btn_enter_gradient_no)
                // Assigning flags replaces any paint flags already set, leaving strike-through as
                // the only one.
                getView<TextView>(R.id.tv_old_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            }
        }
    }

    /**
     * Errors also dismiss the loading dialog, so a failed list or order request does not leave it
     * spinning.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    fun closeDialog() {
        // The isShowing check lets this be called even when no dialog is open.
        if (dialogLoading.isShowing) dialogLoading.dismiss()
    }

    companion object {
        private const val KEY_PRODUCT_ID = "KEY_PRODUCT_ID"
        /**
         * Puts the product id in the intent extra that productId reads.
         */
        fun gotoActivity(productId: Long, context: Context) =
                context.startActivity(Intent(context, BuyCardActivity::class.java).putExtra(KEY_PRODUCT_ID, productId))
    }
}
