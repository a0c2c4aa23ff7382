package com.raltadex.distribution

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer

/** The backend stand-in, started once per JVM on the port that stubs/hosts points the app at. */
val server: ShopServer get() = ShopServer.shared()

/** Runs the main looper while the app's requests go to the stand-in, until [done] holds. */
fun waitFor(what: String = "condition", timeoutMs: Long = 10_000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        ShadowLooper.idleMainLooper()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** The app's HTTP dispatcher, which holds its calls to the stand-in while they run or wait. */
val requests: okhttp3.Dispatcher get() = (com.raltadex.distribution.config.retrofit.callFactory() as okhttp3.OkHttpClient).dispatcher()

/** Runs the main looper until the app has no request to the stand-in under way. */
fun settle() {
    var quiet = 0
    waitFor("requests") { if (requests.runningCallsCount() + requests.queuedCallsCount() == 0) quiet++ else quiet = 0; quiet >= 3 }
}

/** The texts that a view tree shows, in screen order. */
fun View.shownTexts(): List<String> = when {
    visibility != View.VISIBLE -> emptyList()
    this is TextView -> listOf(text.toString()).filter { it.isNotBlank() }
    this is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).shownTexts() }
    else -> emptyList()
}

fun Activity.shownTexts(): List<String> = window.decorView.shownTexts()

/** Starts the activity that [from] asked for last, as the system would. */
fun <T : Activity> startedFrom(from: Activity, type: Class<T>): T {
    val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
    if (intent.component?.className != type.name) throw AssertionError("started ${intent.component?.className}")
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun Activity.click(id: Int) = findViewById<View>(id).performClick()
fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

/** Row [pos] of the list as laid out on screen (scrolled to). */
fun RecyclerView.row(pos: Int): View {
    scrollToPosition(pos)
    waitFor("row $pos") { findViewHolderForAdapterPosition(pos) != null }
    return findViewHolderForAdapterPosition(pos)!!.itemView
}

/** The first shown view in this tree with exactly this text. */
fun View.withText(text: String): View = findText(text) ?: throw AssertionError("\"$text\" not in ${shownTexts()}")

private fun View.findText(text: String): View? = when {
    visibility != View.VISIBLE -> null
    this is TextView && this.text.toString() == text -> this
    this is ViewGroup -> (0 until childCount).asSequence().mapNotNull { getChildAt(it).findText(text) }.firstOrNull()
    else -> null
}

/** The popup window shown last. */
fun popup(): PopupWindow = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

/**
 * Registers a com.tencent.mm package, as an installed WeChat app. It is not signed with WeChat's
 * certificate, so the SDK's sendReq declines to hand it a request (and returns false).
 */
fun installWeChat() = shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(
    PackageInfo().apply {
        packageName = "com.tencent.mm"
        applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        @Suppress("DEPRECATION")
        signatures = arrayOf(Signature("0123"))
    })

/** Alice, a seeded buyer with an address, an invoice, a bank card, a balance and orders. */
const val ALICE = "13800138000"

/** Logs [mobile] in through the app's own API calls and stores, as the phone login screen does. */
fun loginAs(mobile: String = ALICE) = kotlinx.coroutines.runBlocking {
    val server = server
    com.raltadex.distribution.api.authApi.getCode(mobile, 1)
    val body = com.google.gson.JsonObject().apply {
        addProperty("mobileNumber", mobile)
        addProperty("code", server.lastSmsCode(mobile))
    }
    val token = com.raltadex.distribution.api.authApi.phoneLogin(body).data!!.token!!
    com.raltadex.distribution.config.AuthStore.refreshToken(token)
    App.app.updateUserInfo(com.raltadex.distribution.api.userApi.getUserInfo().data!!)
}
