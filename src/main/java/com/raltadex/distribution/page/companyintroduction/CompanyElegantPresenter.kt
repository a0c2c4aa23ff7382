/*
 * Fetches a company's elegant images on the presenter's coroutine scope and hands them to the
 * fragment, or shows the server message as a toast when the call fails.
 */
package com.raltadex.distribution.page.companyintroduction

import com.raltadex.distribution.App
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class CompanyElegantPresenter(
        private val companyId: Long,
        mContext: CoroutineContext,
        view: CompanyElegantFragment
) : BasePresenter<CompanyElegantFragment>(mContext, view) {
    fun loadCompanyElegant() {
        launch {
            val wrapper = storeApi.loadCompanyElegant(companyId)
            // On failure, an empty message string shows no toast.
            if (wrapper.success)
                view.renderCompanyElegant(wrapper.data!!)
            else wrapper.info.toString().apply { if (isNotEmpty()) CommonUtils.showToast(App.app, this) }
        }
    }
}
