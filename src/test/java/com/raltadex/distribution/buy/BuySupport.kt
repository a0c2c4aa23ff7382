package com.raltadex.distribution.buy

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raltadex.distribution.settle
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts [type] with the extras its callers put, as the system would, and lets its requests finish. */
fun <T : Activity> start(type: Class<T>, extras: Intent.() -> Unit = {}): T =
    start(type, Intent(RuntimeEnvironment.getApplication(), type).apply(extras))

fun <T : Activity> start(type: Class<T>, intent: Intent): T =
    Robolectric.buildActivity(type, intent).setup().get().also { settle() }

/** Taps the view, then lets the app answer. */
fun View.tap() { performClick(); settle() }

fun Activity.tap(id: Int) = findViewById<View>(id).tap()
fun View.tap(id: Int) = findViewById<View>(id).tap()

/** Taps the list row that holds this view. */
fun View.tapRow() = row().tap()

/** The activity that [from] started last, or an error. */
fun next(from: Activity): Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")

/** The list row that holds this view. */
fun View.row(): View {
    var v = this
    while (v.parent !is RecyclerView) v = v.parent as View
    return v
}
