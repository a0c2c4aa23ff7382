/*
 * Presenter for the classify list screen. showQRCode runs the showQRCode extension on a fixed
 * string with argument 150 inside a coroutine launched in the context passed to the constructor.
 */
package com.raltadex.distribution.page.classifylist

import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.showQRCode

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.launch

class ClassifyListPresenter(private val mainContext: CoroutineContext, view: ClassifyListActivity) : BasePresenter<ClassifyListActivity>(mainContext, view) {

    fun showQRCode() {
        launch {
            val bitmap = "1234".showQRCode(150)
        }
    }
}
