package com.raltadex.distribution.account

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupWindow
import com.raltadex.distribution.App
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.server
import com.raltadex.distribution.settle
import com.raltadex.distribution.shownTexts
import com.raltadex.distribution.waitFor
import com.raltadex.distribution.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import io.reactivex.subjects.PublishSubject
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.atomic.AtomicReference

/**
 * Base of the account tests: the stand-in's seeded state and a guest app at the start of each
 * test; every screen a test opens is destroyed after it, so no RxBus listener outlives its test.
 */
abstract class AccountTestBase {
    protected val opened = mutableListOf<ActivityController<*>>()

    @Before
    fun guest() {
        server.reset()
        App.app.logout()
        dropListenersOfEarlierTests()
    }

    /**
     * Screens that other test classes left resumed still listen on RxBus (a MainActivity's Me tab
     * would also answer a WeChat code): their subscriptions are dropped before this test opens its own.
     */
    private fun dropListenersOfEarlierTests() {
        val subject = RxBus.bus.javaClass.getDeclaredField("actual").apply { isAccessible = true }.get(RxBus.bus)
        val empty = PublishSubject::class.java.getDeclaredField("EMPTY").apply { isAccessible = true }.get(null)
        @Suppress("UNCHECKED_CAST")
        (PublishSubject::class.java.getDeclaredField("subscribers").apply { isAccessible = true }.get(subject) as AtomicReference<Any>).set(empty)
    }

    @After
    fun closeScreens() {
        settle() // a screen's answers land before it closes, not in the next test
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
    }

    /** Destroys the screens that finished, as the system does, ending their RxBus listeners. */
    fun destroyFinished() = opened.removeAll { c -> c.get().isFinishing.also { if (it) runCatching { c.pause().stop().destroy() } } }

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(RuntimeEnvironment.getApplication(), type)): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    /** The activity [from] started last, checked to be a [type], started as the system would. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T = open(type, started(from, type))

    fun started(from: Activity, type: Class<*>): Intent {
        waitFor("${type.simpleName} started") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        check(intent.component?.className == type.name) { "started ${intent.component?.className}" }
        return intent
    }

    /**
     * Plays WeChat after the user authorised (or refused, [err]), as on a phone: the screen that
     * asked is stopped while WeChat is in front; WeChat's SendAuth.Resp goes, through the SDK's own
     * message channel, to the app's wxapi.WXEntryActivity, which handles the intent and finishes;
     * the screen below resumes (its listeners subscribe on an io thread), then the entry screen is destroyed.
     */
    fun weChatAnswers(code: String, err: Int = BaseResp.ErrCode.ERR_OK) {
        val asker = opened.last { !it.get().isFinishing }
        asker.pause().stop()
        val app = RuntimeEnvironment.getApplication()
        val weChat = object : ContextWrapper(app) {
            override fun getPackageName() = "com.tencent.mm"
        }
        val extras = Bundle()
        SendAuth.Resp().apply { this.code = code; errCode = err; state = "wechat" }.toBundle(extras)
        extras.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        MMessageActV2.send(weChat, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            bundle = extras
        })
        val intent = shadowOf(app).nextStartedActivity
        check(intent.component?.className == WXEntryActivity::class.java.name) { "WeChat answered ${intent.component}" }
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup()
        check(entry.get().isFinishing) { "WXEntryActivity stayed open" }
        asker.restart().resume()
        Thread.sleep(200) // the system destroys the finished entry screen once the resumed one is idle
        waitFor { true }
        entry.pause().stop().destroy()
    }
}

fun Context.text(id: Int): String = getString(id)

/** The popup window shown last (a PopupWindow or a BasePopupWindow), and its texts while it shows. */
fun latestPopup(): PopupWindow? = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow

fun popupTexts(): List<String> = latestPopup()?.takeIf { it.isShowing }?.contentView?.shownTexts() ?: emptyList()
