package com.raltadex.distribution.base

/**
 * Activity base of the MVP screens: the subclass supplies the presenter (usually `by lazy`) and
 * `layoutRes` (from BaseActivity). As in BaseMvpFragment, the Job of the presenter's context is
 * cancelled when the view goes away, here in onDestroy.
 */
abstract class BaseMvpActivity<out P : BasePresenter<IView>> : BaseActivity() {
    abstract val presenter: P

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroyView()
    }
}
