/*
 * Contract a presenter uses to reach its screen.
 */
package com.raltadex.distribution.base

import android.content.Context
import android.os.Bundle

interface IView {
    fun obtainContext(): Context
    fun initViews(savedInstanceState: Bundle?)
    fun showError(error: Throwable)
}
