/*
 * Fetches the top-level category list in a coroutine, sorts it, and passes it to the fragment for
 * rendering. When the request reports failure, it shows the returned info as a toast.
 */
package com.raltadex.distribution.page.tabhome

import com.raltadex.distribution.App
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class TabHomePresenter(private val mainContext: CoroutineContext, view: TabHomeFragment) : BasePresenter<TabHomeFragment>(mainContext, view) {

     fun loadCategoryA() {
        launch {
            val wrapper = productApi.categoryA()
            if (wrapper.success) {
                // The !! throws if data or list is null, and sortedBy orders ascending, so orders
                // 3, 1 are rendered as 1, 3.
                val categoryAList = wrapper.data!!.list!!.sortedBy { it.order }
                view.renderCategoryAList(categoryAList)
            } else {
                val info = wrapper.info.toString()
                if (!info.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, info)
                }
            }
        }
    }
}
