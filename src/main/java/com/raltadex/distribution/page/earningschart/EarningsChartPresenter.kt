package com.raltadex.distribution.page.earningschart

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

/**
 * Description: 收益报表
 */
class EarningsChartPresenter(private val mainContext: CoroutineContext, view: EarningsChartActivity) :
    BasePresenter<EarningsChartActivity>(mainContext, view) {
}
