/*
 * Presenter for the payment result screen, adding nothing beyond BasePresenter's context and view.
 */
package com.raltadex.distribution.page.payresult

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class PayResultPresenter(
        mContext: CoroutineContext,
        view: PayResultActivity
) : BasePresenter<PayResultActivity>(mContext, view)
