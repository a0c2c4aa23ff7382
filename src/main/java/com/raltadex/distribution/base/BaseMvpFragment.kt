package com.raltadex.distribution.base

import android.os.Bundle
import android.view.View
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.newCoroutineContext

/**
 * The presenter is cancelled through onDestroyView whenever this fragment's view is destroyed.
 */
abstract class BaseMvpFragment<out P : BasePresenter<IView>> : BaseFragment() {
    abstract val presenter: P

    @ExperimentalCoroutinesApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Gives the presenter a fresh Job for each created view, before initViews launches its loads;
        // a supervisor, so one failed load leaves the view's other and later loads running.
        presenter.refreshCoroutineContext(newCoroutineContext(SupervisorJob()))
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }
}
