package com.raltadex.distribution.more

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltadex.distribution.server
import com.raltadex.distribution.waitFor
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer

// Helpers of the money, poster, business-space and partner tests.

fun Activity.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()
fun Activity.shown(id: Int): Boolean = findViewById<View>(id).isShown

fun View.texts(ids: List<Int>): List<String> = ids.map { findViewById<TextView>(it).text.toString() }

/** The first view in this tree showing exactly [text]. */
fun View.withText(text: String): View = when {
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull {
        runCatching { getChildAt(it).withText(text) }.getOrNull()
    }.firstOrNull()
    else -> null
} ?: throw AssertionError("no view shows \"$text\"")

/** The row view of adapter position [pos], scrolled into view. */
fun RecyclerView.row(pos: Int): View {
    scrollToPosition(pos)
    waitFor("row $pos") { findViewHolderForAdapterPosition(pos) != null }
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

/** The popup window shown last. */
fun popup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

/** The stand-in's in-memory state, where a test plays a service that is not here (a payment, a reviewer). */
val standIn: Any get() = ShopServer::class.java.getDeclaredField("db").apply { isAccessible = true }.get(server)!!

operator fun Any.get(field: String): Any? = javaClass.getDeclaredField(field).apply { isAccessible = true }.get(this)
operator fun Any.set(field: String, value: Any?) = javaClass.getDeclaredField(field).apply { isAccessible = true }.set(this, value)

fun standInUser(id: Long): Any = (standIn["users"] as Map<*, *>)[id]!!
