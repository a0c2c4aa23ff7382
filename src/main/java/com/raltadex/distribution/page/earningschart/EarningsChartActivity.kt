/*
 * Builds a screen whose RecyclerView shows String rows, each with a see-detail child view. Taps on
 * that child view go to the activity's item-child click listener. The presenter is created on
 * first access with Dispatchers.Main and this activity.
 */
package com.raltadex.distribution.page.earningschart

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import kotlinx.coroutines.Dispatchers

/**
 * Description: 收益报表
 */
class EarningsChartActivity : BaseMvpActivity<EarningsChartPresenter>() {

    /**
     * Created lazily on first access; Dispatchers.Main is handed to BasePresenter as its coroutine
     * context.
     */
    override val presenter: EarningsChartPresenter by lazy {
        EarningsChartPresenter(Dispatchers.Main, this)
    }

    override val layoutRes: Int = R.layout.activity_earnings_chart

    private val allyListAdapter by lazy {
        AllyListAdapter()
    }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<RecyclerView>(R.id.rv_ally).apply {
            layoutManager = LinearLayoutManager(this@EarningsChartActivity)
            allyListAdapter.setOnItemChildClickListener { _, view, _ ->
                when (view.id) {
                    R.id.tv_see_detail -> {

                    }
                }
            }
            adapter = allyListAdapter
        }
    }


    class AllyListAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_ally_list) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            // Registers tv_see_detail so that taps on it reach the child-click listener set in
            // initViews.
            helper?.addOnClickListener(R.id.tv_see_detail)
        }

    }
}
