/*
 * Binds this screen to BasePresenter with the given coroutine context and adds no behaviour of its
 * own.
 */
package com.raltadex.distribution.page.earningdetail

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class EarningDetailPresenter(mContext: CoroutineContext, view: EarningDetailActivity): BasePresenter<EarningDetailActivity>(mContext, view) {

}
