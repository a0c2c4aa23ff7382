/*
 * Fetches hot search keywords in a coroutine on the presenter's context and hands them to the
 * activity, or toasts the server's message when the call reports failure.
 */
package com.raltadex.distribution.page.searchrecord

import com.raltadex.distribution.App
import com.raltadex.distribution.api.otherApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class SearchRecordPresenter(mainContext: CoroutineContext, view: SearchRecordActivity)
    : BasePresenter<SearchRecordActivity>(mainContext, view) {

    fun loadHotSearch(){
        launch {
            val commonWrapper = otherApi.searchKeyWord()
            if (commonWrapper.success){
                // Only each item's keyword string reaches the view, in the order the response
                // lists them.
                view.renderHotSearchList(commonWrapper.data!!.list!!.map{ it.keyword })
            }else{
                val msgStr = commonWrapper.info.toString()
                if (msgStr.isNotEmpty()){
                    CommonUtils.showToast(App.app, msgStr)
                }
            }
        }
    }
}
