/*
 * Fetches the industry list in a coroutine on the context the activity supplies and passes it to
 * AllStoreListActivity.renderIndustries. On failure it shows the returned info as a toast against
 * the application context, skipping the toast when that text is empty.
 */
package com.raltadex.distribution.page.allstorelist

import com.raltadex.distribution.App
import com.raltadex.distribution.api.storeApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class AllStoreListPresenter(mContext: CoroutineContext, view: AllStoreListActivity) :
    BasePresenter<AllStoreListActivity>(
        mContext,
        view
    ) {


    fun loadIndustries() {
        launch {
            val apiRet = storeApi.loadIndustries()
            if (apiRet.success) {
                view.renderIndustries(apiRet.data!!)
            } else {
                val info = apiRet.info.toString();
                if (info.isNullOrEmpty()) return@launch
                CommonUtils.showToast(App.app, info)
            }
        }
    }


}
