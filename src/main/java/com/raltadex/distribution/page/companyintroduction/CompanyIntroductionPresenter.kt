/*
 * Passes the coroutine context and activity view to BasePresenter and stores the company id,
 * adding no methods of its own.
 */
package com.raltadex.distribution.page.companyintroduction

import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext

class CompanyIntroductionPresenter(private val companyId: Long, mContext: CoroutineContext, view: CompanyIntroductionActivity):
  BasePresenter<CompanyIntroductionActivity>(mContext, view)
