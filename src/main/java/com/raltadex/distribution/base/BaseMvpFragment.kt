package com.raltadex.distribution.base

import android.os.Bundle
import android.view.View
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.newCoroutineContext

/**
 * The presenter is cancelled through onDestroyView whenever this fragment's view is destroyed.
 */
abstract class BaseMvpFragment<out P : BasePresenter<IView>> : BaseFragment() {
    abstract val presenter: P

    @ExperimentalCoroutinesApi
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Gives the presenter a fresh Job for each created view.
        presenter.refreshCoroutineContext(newCoroutineContext(Job()))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroyView()
    }
}
