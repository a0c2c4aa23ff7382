/*
 * Fetches the app version list in a coroutine for the splash screen and passes either the list or
 * a failure back to the SplashActivity view, showing the server's message as a toast when one is
 * present.
 */
package com.raltadex.distribution.page.splash

import com.raltadex.distribution.App
import com.raltadex.distribution.api.otherApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class SplashPresenter(
    mContext: CoroutineContext,
    view: SplashActivity
) : BasePresenter<SplashActivity>(mContext, view) {

    fun loadUpdate() {
        launch {
            val result = otherApi.versionList(1)
            if (result.success) {
                view.loadUpdateSuccess(result.data!!.list!!)
            } else {
                // The view is told of the failure first, so it can react even when no message is
                // shown.
                view.loadUpdateFailed()
                val msg = result.info.toString()
                if (msg.isNullOrEmpty().not()) {
                    CommonUtils.showToast(App.app, msg)
                }
            }
        }

    }


}
