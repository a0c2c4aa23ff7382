/*
 * Shows the withdrawal record screen. It inflates its layout, pads the title bar by the status bar
 * height, and closes when the back icon is tapped. The presenter is built lazily.
 */
package com.raltadex.distribution.page.withdrawalrecord

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.statusBarHeight

class WithdrawalRecordActivity : BaseMvpActivity<WithdrawalRecordPresenter>() {

    override val layoutRes: Int = R.layout.activity_withdrawal_record

    /**
     * Built on first access, passing this activity's coroutine context and the activity itself as
     * the view.
     */
    override val presenter: WithdrawalRecordPresenter by lazy { WithdrawalRecordPresenter(coroutineContext, this) }

    override fun initViews(savedInstanceState: Bundle?) {
        findViewById<RelativeLayout>(R.id.lay_title).setPadding(0, statusBarHeight, 0, 0)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
