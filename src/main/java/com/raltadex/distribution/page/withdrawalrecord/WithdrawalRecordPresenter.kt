/*
 * Presenter for the withdrawal record screen that adds nothing to its base class beyond binding it
 * to the activity type.
 */
package com.raltadex.distribution.page.withdrawalrecord

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class WithdrawalRecordPresenter(mContext: CoroutineContext, view: WithdrawalRecordActivity
) : BasePresenter<WithdrawalRecordActivity>(mContext, view) {
}
