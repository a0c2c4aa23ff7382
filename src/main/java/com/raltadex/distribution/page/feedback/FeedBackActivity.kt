/*
 * Gives the base activity the activity_feed_back layout and a presenter built lazily on first
 * access, using Dispatchers.Main and this activity as its view.
 */
package com.raltadex.distribution.page.feedback

import android.os.Bundle
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import kotlinx.coroutines.Dispatchers

/**
 * Description: 意见反馈
 */
class FeedBackActivity : BaseMvpActivity<FeedBackPresenter>() {
    override val presenter: FeedBackPresenter by lazy {
        FeedBackPresenter(Dispatchers.Main, this)
    }

    override val layoutRes: Int = R.layout.activity_feed_back

    override fun initViews(savedInstanceState: Bundle?) {
        TODO("not implemented")
    }
}
