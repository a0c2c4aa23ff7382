/*
 * Adds nothing to BasePresenter; it only passes the coroutine context and the activity to it.
 */
package com.raltadex.distribution.page.feedback

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class FeedBackPresenter(mContext: CoroutineContext, view: FeedBackActivity) :
    BasePresenter<FeedBackActivity>(mContext, view) {
}
