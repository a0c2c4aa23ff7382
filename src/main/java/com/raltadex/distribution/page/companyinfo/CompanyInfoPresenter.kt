/*
 * Loads one company's details through storeApi on the presenter's coroutine scope and passes the
 * result to CompanyInfoActivity.
 */
package com.raltadex.distribution.page.companyinfo

import com.raltadex.distribution.App
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

/**
 * MVP代理
 */
class CompanyInfoPresenter(private val companyId: Long, mContext: CoroutineContext, view: CompanyInfoActivity)
    : BasePresenter<CompanyInfoActivity>(mContext, view) {

    /**
     * A null payload reaches the view, which then renders nothing.
     */
    fun loadCompanyInfo() {
        launch {
            val apiWrapper = storeApi.loadCompanyInfo(companyId)
            if (apiWrapper.success) {
                view.renderCompanyInfo(apiWrapper.data)
            } else {
                // On failure only a toast appears, and only for a non-empty message; the activity
                // gets no callback, so its fields stay unfilled.
                val errorMsg = apiWrapper.info.toString()
                if (errorMsg.isNotEmpty()) {
                    CommonUtils.showToast(App.app, errorMsg)
                }
            }
        }
    }
}
