/*
 * Presenter coroutine scope: each launch runs in mainContext plus a handler that forwards uncaught
 * exceptions to view.showError. BaseMvpFragment swaps in a new SupervisorJob context per view.
 */
package com.raltadex.distribution.base

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel

abstract class BasePresenter<out V : IView> constructor(
    private var mainContext: CoroutineContext,
    val view: V
) : CoroutineScope {
    private val exceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler.Key),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                view.showError(exception)
            }
        }

    /**
     * Read on each launch, so the context that refreshCoroutineContext gives takes effect.
     */
    override val coroutineContext: CoroutineContext
        get() = mainContext + exceptionHandler

    open fun onCreate() {}
    fun refreshCoroutineContext(coroutineContext: CoroutineContext) {
        mainContext = coroutineContext
    }

    open fun onDestroy() {}

    open fun onResume() {}

    open fun onStop() {}

    open fun onDestroyView() {
        // This cancels the Job in mainContext and its children. Launches made before the next
        // refresh start already cancelled.
        mainContext.cancel()
    }
}
