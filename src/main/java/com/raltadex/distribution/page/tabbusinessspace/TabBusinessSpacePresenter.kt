/*
 * Presenter bound to the given main context and fragment; it adds nothing to BasePresenter.
 */
package com.raltadex.distribution.page.tabbusinessspace

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class TabBusinessSpacePresenter(mainContext: CoroutineContext, view: TabBusinessSpaceFragment) :
    BasePresenter<TabBusinessSpaceFragment>(mainContext, view)
