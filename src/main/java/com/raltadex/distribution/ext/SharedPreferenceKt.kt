/*
 * Adds an edit overload that runs exec on one editor and commits synchronously, returning commit's
 * success.
 */
package com.raltadex.distribution.ext

import android.annotation.SuppressLint
import android.content.SharedPreferences

@SuppressLint("ApplySharedPref")
inline fun SharedPreferences.edit(crossinline exec: (SharedPreferences.Editor) -> Unit): Boolean {
    val editor = edit()
    return editor.apply {
        exec.invoke(editor)
    }.commit()
}
