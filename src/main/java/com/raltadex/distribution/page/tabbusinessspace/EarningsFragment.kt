/*
 * Earnings tab fragment that inflates fragment_earnings and builds its presenter lazily, on the
 * main dispatcher, the first time the presenter is accessed.
 */
package com.raltadex.distribution.page.tabbusinessspace

import android.os.Bundle

import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpFragment

import kotlinx.coroutines.Dispatchers

class EarningsFragment : BaseMvpFragment<EarningsPresenter>() {


    override val presenter: EarningsPresenter by lazy {
        EarningsPresenter(Dispatchers.Main, this)
    }

    override val layoutRes: Int
        get() = R.layout.fragment_earnings

    override fun initViews(savedInstanceState: Bundle?) {}

}
