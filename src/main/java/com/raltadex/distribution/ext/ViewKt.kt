/*
 * Holds app-wide UI helpers built on App.app: system bar sizes looked up by Android resource
 * names, toasts, dp and sp to pixel conversion, window size, resource getters and visibility
 * flags. The bar heights are cached after the first read, while navigationShow is looked up again
 * on every access.
 */
package com.raltadex.distribution.ext

import android.app.Activity
import android.content.res.Resources
import android.graphics.Point
import android.view.View
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App

internal val resources: Resources by lazy { App.app.resources }

val statusBarHeight: Int by lazy {
    // getIdentifier returns 0 for an unknown name, and getDimensionPixelSize then throws.
    resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))
}

val navigationBarHeight: Int by lazy {
    resources.getDimensionPixelSize(
        resources.getIdentifier(
            "navigation_bar_height",
            "dimen",
            "android"
        )
    )
}

val navigationShow: Boolean
    get() = resources.getBoolean(
        resources.getIdentifier(
            "config_showNavigationBar",
            "bool",
            "android"
        )
    )

/**
 * Toast
 */
inline fun toast(crossinline msg: () -> CharSequence) {
    // Empty text is dropped, so a blank toast is never shown.
    msg().toString().apply {
        if (isNotEmpty()) {
            CommonUtils.showToast(App.app, this)
        }
    }
}

inline fun toastRes(crossinline msgRes: () -> Int) {
    App.app.getString(msgRes()).toString().apply {
        if (isNotEmpty()) {
            CommonUtils.showToast(App.app, this)
        }
    }
}

/**
 * dp to px
 */
val Int.dp
    get() = App.app.resources.displayMetrics.let { metrics ->
        metrics.density * this + 0.5f
    }


/**
 * sp to px
 */
val Int.sp
    get() = App.app.resources.displayMetrics.let { metrics ->
        metrics.scaledDensity * this + 0.5f
    }

/**
 * activity的高度和宽度
 */
val Activity.windowHeight: Int
    get() {
        // The size comes from the default display, not from the activity's own view bounds.
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        return point.y
    }

val Activity.windowWidth: Int
    get() {
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        return point.x
    }

val Int.color
    get() = ContextCompat.getColor(App.app, this)

val Int.stringRes: String
    get() = App.app.getString(this)

/**
 * Throws when ContextCompat gives no drawable, so the property type is non-null.
 */
val Int.drawable
    get() = ContextCompat.getDrawable(App.app, this) ?: throw NullPointerException()


/**
 * INVISIBLE keeps the view's layout space, while GONE in viewGone frees it.
 */
fun viewVisible(visible: Boolean) = if (visible) View.VISIBLE else View.INVISIBLE
fun viewGone(visible: Boolean) = if (visible) View.VISIBLE else View.GONE
