/*
 * Ties EarningsFragment to BasePresenter, passing through the coroutine context it is given.
 */
package com.raltadex.distribution.page.tabbusinessspace

import com.raltadex.distribution.base.BasePresenter

import kotlin.coroutines.CoroutineContext

class EarningsPresenter(mainContext: CoroutineContext,  view: EarningsFragment) : BasePresenter<EarningsFragment>(mainContext, view) {


}
