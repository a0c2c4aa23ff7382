/*
 * Sort bar with three options: sales, profit and price. Each click only assigns orderState, and
 * that setter does all the work: it recolors the three labels, sets the arrow images, stores the
 * state and reports it to onSortChangedListener. Price is the only option that toggles, between
 * ascending and descending, while sales and profit each select their descending state.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.tabhome.StoreSortState

import kotlinx.android.synthetic.main.item_store_sort.view.*

/**
 * Description: 按销量、利润、价格切换排序条件
 *
 */

class StoreSortView : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        View.inflate(context, R.layout.item_store_sort, this)
        // Tapping an option that is already active still runs the setter, so the listener is
        // notified again with the same state.
        ll_order_sales.setOnClickListener {
            orderState = StoreSortState.SALES_DOWN
        }
        ll_order_profit.setOnClickListener {
            orderState = StoreSortState.PROFIT_DOWN
        }
        ll_order_price.setOnClickListener {
            // From any non-price state the first tap gives PRICE_UP, a second gives PRICE_DOWN,
            // and a third goes back to PRICE_UP.
            orderState = if (orderState == StoreSortState.PRICE_UP) StoreSortState.PRICE_DOWN else StoreSortState.PRICE_UP
        }
        // The property initializer does not go through the setter, so this assignment is what
        // paints the initial highlight; the listener is still null here, so no callback fires for
        // the default state.
        orderState = StoreSortState.SALES_DOWN
    }

    // Set by the owner after construction; it receives every assigned state, repeats included.
    var onSortChangedListener: ((StoreSortState) -> Unit)? = null
    var orderState: StoreSortState = StoreSortState.SALES_DOWN
        set(value) {
            // Each branch colors the active label orange and the other two gray, then sets both
            // arrow images for that state.
            when (value) {
                StoreSortState.SALES_DOWN -> {
                    tv_sales_normal.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
                    tv_order_profit.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    tv_price.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    img_price.setImageResource(R.drawable.sort_arrow_normal)
                    img_sales.setImageResource(R.drawable.sort_arrow_normal)
                }
                StoreSortState.PROFIT_DOWN ->{
                    tv_order_profit.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
                    tv_price.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    tv_sales_normal.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    img_price.setImageResource(R.drawable.sort_arrow_normal)
                    img_sales.setImageResource(R.drawable.iv_an)
                }
                StoreSortState.PRICE_UP -> {
                    tv_price.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
                    tv_order_profit.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    tv_sales_normal.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    img_sales.setImageResource(R.drawable.sort_arrow_normal)
                    img_price.setImageResource(R.drawable.arrow_top_check)
                }
                StoreSortState.PRICE_DOWN -> {
                    tv_price.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
                    tv_order_profit.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    tv_sales_normal.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    img_sales.setImageResource(R.drawable.sort_arrow_normal)
                    img_price.setImageResource(R.drawable.iv_an)
                }
                else -> {}
            }
            // The field is written before the callback, so a listener that reads orderState sees
            // the new value.
            field = value
            onSortChangedListener?.invoke(value)
        }
}
