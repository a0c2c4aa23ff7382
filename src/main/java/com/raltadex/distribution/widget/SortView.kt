/*
 * A three-option sort bar (normal, sales, profit) that holds the current SortState, highlights the
 * matching label and arrow, and reports changes to an optional listener. Clicking an option
 * assigns orderState, whose setter repaints the views, stores the value and then calls
 * onSortChangedListener. The views are reached through Kotlin synthetic properties from item_sort,
 * so they exist only after the init block inflates that layout.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.tabhome.SortState
import kotlinx.android.synthetic.main.item_sort.view.*

class SortView constructor(context: Context, attributeSet: AttributeSet?,defStyle:Int) : LinearLayout(context, attributeSet,defStyle) {
    constructor(context: Context):this(context,null)
    constructor(context: Context,attributeSet: AttributeSet?):this(context, attributeSet,0)

    // Called after every orderState assignment, including re-selecting the current state, because
    // the setter does not compare against the old value.
    var onSortChangedListener: ((SortState) -> Unit)? = null
    // This initializer writes the backing field directly without running the setter. The views are
    // first painted by the assignment at the end of init.
    var orderState: SortState = SortState.NORMAL
        set(value) {
            when (value) {
                SortState.NORMAL -> {
                    tv_order_normal.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
                    tv_order_sales.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    tv_profit.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    img_profit.setImageResource(R.drawable.sort_arrow_normal)
                    img_sales.setImageResource(R.drawable.sort_arrow_normal)
                }
                // Only sales and profit have arrow images. The chosen one gets iv_an and the other
                // gets the normal arrow.
                SortState.SALES_DOWN -> {
                    tv_order_sales.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
                    tv_order_normal.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    tv_profit.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    img_sales.setImageResource(R.drawable.iv_an)
                    img_profit.setImageResource(R.drawable.sort_arrow_normal)
                }
                SortState.PROFIT_DOWN -> {
                    tv_profit.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
                    tv_order_sales.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    tv_order_normal.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
                    img_profit.setImageResource(R.drawable.iv_an)
                    img_sales.setImageResource(R.drawable.sort_arrow_normal)
                }
            }
            // The field is stored before the callback, so a listener that reads orderState sees
            // the new value.
            field = value
            onSortChangedListener?.invoke(field)
        }

    init {
        // Inflation must come before the click listeners and the setter call, which all touch the
        // synthetic views.
        View.inflate(context, R.layout.item_sort, this@SortView)
        ll_order_normal.setOnClickListener { orderState = SortState.NORMAL }
        ll_order_sales.setOnClickListener { orderState = SortState.SALES_DOWN }
        ll_order_profit.setOnClickListener { orderState = SortState.PROFIT_DOWN }
        // The listener is still null at this point, so this first paint triggers no callback. A
        // listener set afterwards hears only later changes.
        orderState = SortState.NORMAL
    }

}
