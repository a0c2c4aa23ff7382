/*
 * Sets up a screen with a presenter and keeps the chosen sort order in orderType. setOrderType
 * first updates the sort labels for the chosen value, then stores that value. For NORMAL, the
 * update is the highlight on tv_order_normal.
 */
package com.raltadex.distribution.page.classifylist

import android.os.Bundle

import androidx.core.content.ContextCompat

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity

import kotlinx.android.synthetic.main.activity_classify_list.*
import kotlinx.coroutines.Dispatchers

class ClassifyListActivity : BaseMvpActivity<ClassifyListPresenter>(){
    /**
     * Built lazily on first use, with Dispatchers.Main as its coroutine context so launched work
     * runs on the main thread. This activity is passed in as its view.
     */
    override val presenter: ClassifyListPresenter by lazy { ClassifyListPresenter(Dispatchers.Main, this) }
    override val layoutRes = R.layout.activity_classify_list

    //默认
    private var orderType = OrderType.NORMAL

    override fun initViews(savedInstanceState: Bundle?) {

    }

    private fun setOrderType(value: OrderType) {
        when (value) {
            // The colour comes from main_color, resolved against the application context App.app
            // rather than this activity.
            OrderType.NORMAL -> tv_order_normal.setTextColor(ContextCompat.getColor(App.app, R.color.main_color))

            OrderType.ORDER_SALES_UP -> {

            }

            OrderType.ORDER_SALES_DOWN -> {

            }

            OrderType.ORDER_PRICE_UP -> {

            }

            OrderType.ORDER_PRICE_DOWN -> {

            }
        }
        // The stored value changes only after the matching branch has updated the labels.
        this.orderType = value
    }

    private fun refreshCategoryB() {

    }

    enum class OrderType {
        /** 默认排序 */
        NORMAL,
        ORDER_SALES_UP,
        ORDER_SALES_DOWN,
        ORDER_PRICE_UP,
        ORDER_PRICE_DOWN
    }
}
