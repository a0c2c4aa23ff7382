/*
 * Reflectively calls setOptionalIconsVisible on the PopupMenu's menu so that item icons follow
 * enable. Any exception leaves the menu as it was.
 */
@file:JvmName("MenuKt")

package com.raltadex.distribution.ext

import android.annotation.SuppressLint
import androidx.appcompat.widget.PopupMenu

@SuppressLint("RestrictedApi")
fun PopupMenu.iconEnable(enable: Boolean) {
    try {
        Class.forName("androidx.appcompat.view.menu.MenuBuilder")
            .getDeclaredMethod("setOptionalIconsVisible", Boolean::class.java)
            .apply {
                isAccessible = true
            }
            .invoke(this.menu, enable)
    } catch (e: Exception) {
        // reflective access unavailable; icons stay hidden
    }
}
