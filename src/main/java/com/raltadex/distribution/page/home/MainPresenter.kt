/*
 * Launches one coroutine in the presenter's scope that calls authApi.updateVersion for the main
 * screen and ignores its result.
 */
package com.raltadex.distribution.page.home

import com.raltadex.distribution.api.authApi
import com.raltadex.distribution.base.BasePresenter
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class MainPresenter(private val mainContext: CoroutineContext, view: MainActivity) : BasePresenter<MainActivity>(mainContext, view) {

    fun updateVersion() {
        launch {
            authApi.updateVersion("")
        }
    }
}
