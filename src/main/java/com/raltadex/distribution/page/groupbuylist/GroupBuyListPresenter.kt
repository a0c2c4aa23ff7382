/*
 * Passes a GroupBuyListActivity view and main coroutine context to BasePresenter and adds no
 * members.
 */
package com.raltadex.distribution.page.groupbuylist

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class GroupBuyListPresenter(mainContext: CoroutineContext, view: GroupBuyListActivity) : BasePresenter<GroupBuyListActivity>(mainContext, view) {

}
