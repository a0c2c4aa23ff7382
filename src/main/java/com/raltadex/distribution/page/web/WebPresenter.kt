/*
 * Binds WebActivity to BasePresenter and passes the coroutine context along unchanged.
 */
package com.raltadex.distribution.page.web

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class WebPresenter(mContext: CoroutineContext, view: WebActivity) :
    BasePresenter<WebActivity>(mContext, view)
