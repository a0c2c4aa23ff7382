/*
 * Drives MainActivity's business-space tab, the handlers its AppWebView offers the page, and
 * PartnerApplyActivity through Robolectric against the shared server object, which clean resets
 * before every test while also logging out. businessSpace logs a user in, selects the tab and
 * waits for the district URL, then hands back the activity and its web view for the bridge tests.
 * Bridge tests call a handler by name with a string payload and then check the started activity's
 * intent, the last toast, the popup or dialog shown and whether the page's callback ran. Partner
 * tests read and set fields of the server's user record through standInUser to check and drive
 * each application state.
 */
package com.raltadex.distribution.more

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.raltadex.distribution.click
import com.raltadex.distribution.popup
import com.raltadex.distribution.text
import com.raltadex.distribution.type
import com.raltadex.distribution.ALICE
import com.raltadex.distribution.App
import com.raltadex.distribution.AppTestRunner
import com.raltadex.distribution.R
import com.raltadex.distribution.api.getProductParams
import com.raltadex.distribution.api.productApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.ext.gson
import com.raltadex.distribution.lastToast
import com.raltadex.distribution.loginAs
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.partner.PartnerApplyActivity
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productlist.ProductListActivity
import com.raltadex.distribution.page.web.WebActivity
import com.raltadex.distribution.server
import com.raltadex.distribution.shownTexts
import com.raltadex.distribution.startedFrom
import com.raltadex.distribution.waitFor
import com.raltadex.distribution.widget.AppWebView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J41 business-space tab, J42 the H5 bridge handlers, J43 the partner application. */
@RunWith(AppTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class BusinessSpaceTest {
    /**
     * A second account, used where a test needs different data from ALICE's, such as other share
     * texts, no login session for Alice or an existing partner application.
     */
    private val bob = "13900139000"
    /**
     * The URL the tab is expected to load, the bundled H5 page at its district route; tests
     * compare lastLoadedUrl with it exactly, so a changed route or an added query breaks them.
     */
    private val district = "file:///android_asset/h5/index.html#/district"

    @Before
    fun clean() {
        // Both steps run before every test so server records and the App's login from an earlier
        // test do not carry over; several tests change records or log out part way through.
        server.reset()
        App.app.logout()
    }

    /**
     * Builds MainActivity with an empty intent and takes it through setup; each call gives a new
     * activity.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java, Intent()).setup().get()
    /**
     * Setting selectedItemId acts like a tap on the bottom navigation, running its listener, so
     * the tab's login check and page load happen as for a user.
     */
    private fun MainActivity.tab(id: Int) { findViewById<BottomNavigationView>(R.id.bnv).selectedItemId = id }
    private fun MainActivity.web(): AppWebView = findViewById(R.id.bridgeWebView)

    /** The business-space tab of [mobile]'s MainActivity, its page loaded. */
    private fun businessSpace(mobile: String): Pair<MainActivity, AppWebView> {
        loginAs(mobile)
        val main = main()
        main.tab(R.id.menu_trading_area)
        // Returns only once the web view has loaded the district URL, so callers can call handlers
        // without a further wait.
        waitFor("district page") { shadowOf(main.web()).lastLoadedUrl == district }
        return main to main.web()
    }

    @Test
    fun businessSpaceTabLoadsTheDistrictPageWithTheUser() {
        loginAs(ALICE)
        val main = main()
        val web = shadowOf(main.web())
        // Nothing is loaded before the tab is chosen: the page loads on first selection, not when
        // MainActivity starts.
        assertNull(web.lastLoadedUrl)
        main.tab(R.id.menu_trading_area)
        waitFor("district page") { web.lastLoadedUrl == district }
        // The business-space tab is page 1 of the pager, home being page 0.
        assertEquals(1, main.findViewById<ViewPager>(R.id.main_vp).currentItem)
        // The shadow web view does not report page loads by itself, so the test calls
        // onPageFinished on the client by hand to make the app send its load message.
        web.webViewClient.onPageFinished(main.web(), district)
        val js = web.lastEvaluatedJavascript
        // The user JSON arrives as an escaped string inside the script, so the quotes around
        // nickName are matched as backslash-quote; the login token must appear in the same call.
        assertTrue(js, js.startsWith("window.onNativeMessage") && js.contains(AuthStore.token) && js.contains("\\\"nickName\\\":\\\"Alice\\\""))

        // Leaving the tab and coming back must reload the page already loaded, once, instead of
        // loading the URL again.
        main.tab(R.id.menu_home)
        main.tab(R.id.menu_trading_area)
        assertEquals(1, web.reloadInvocations)
    }

    @Test
    fun aGuestIsSentToLoginAndNoPageLoads() {
        val main = main()
        main.tab(R.id.menu_trading_area)
        // A guest's tap starts LoginActivity, the pager stays on page 0 and the web view loads
        // nothing.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(0, main.findViewById<ViewPager>(R.id.main_vp).currentItem)
        assertNull(shadowOf(main.web()).lastLoadedUrl)
    }

    @Test
    fun bridgeOpensScreensAndRunsTools() {
        val (main, web) = businessSpace(ALICE)
        // Counts how many handler calls got an answer back to the page.
        var answers = 0
        // Calls a handler and returns the activity it started, or null if it started none;
        // nextStartedActivity takes the intent off the queue, so each call sees only its own.
        fun call(name: String, data: String?): Intent? {
            web.callHandler(name, data) { answers++ }
            return shadowOf(main).nextStartedActivity
        }
        assertNull(call("toast", "欢迎"))
        assertEquals("欢迎", lastToast())
        // The id payload is a string; gotoCardRelative opens ProductListActivity in mode 2 with id
        // 3, while gotoCategoryList below uses mode 4.
        call("gotoCardRelative", "3")!!.let {
            assertEquals(ProductListActivity::class.java.name, it.component!!.className)
            assertEquals(2 to 3L, it.getIntExtra("KEY_MODE", 0) to it.getLongExtra("KEY_ID", 0))
        }
        call("gotoCategoryList", "1")!!.let {
            assertEquals(ProductListActivity::class.java.name, it.component!!.className)
            assertEquals(4 to 1L, it.getIntExtra("KEY_MODE", 0) to it.getLongExtra("KEY_ID", 0))
        }
        call("gotoCommodityDetail", "101")!!.let {
            assertEquals(ProductDetailActivity::class.java.name, it.component!!.className)
            assertEquals(101L, it.getLongExtra("KEY_PRODUCT_ID", 0))
        }
        // gotoApplyPartner needs no payload and still opens the application screen.
        assertEquals(PartnerApplyActivity::class.java.name, call("gotoApplyPartner", "")!!.component!!.className)
        // gotoWebView takes JSON: its route goes unchanged into KEY_URL and its title into
        // KEY_TITLE_TEXT.
        call("gotoWebView", """{"route":"/rule","title":"拼采规则"}""")!!.let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("/rule 拼采规则", it.getStringExtra("KEY_URL") + " " + it.getStringExtra("KEY_TITLE_TEXT"))
        }
        assertNull(call("copyString", "ALICE1"))
        // copyString puts the payload on the system clipboard and confirms with a toast.
        assertEquals("ALICE1", (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals("已复制", lastToast())
        // Seven handlers were called above and each answered: toast, the two list openers, detail,
        // apply, web view and copy.
        assertEquals(7, answers)
        // an empty id opens nothing and leaves the page unanswered
        assertNull(call("gotoCommodityDetail", ""))
        assertEquals(7, answers)
    }

    @Test
    fun bridgeShareModals() {
        val (main, web) = businessSpace(bob)
        // For this account, payload 1 gives the platform share with the SALE1 text and payload 0
        // the normal share with NORMAL1.
        web.callHandler("modalPlatformShare", "1") {}
        // Waiting for a non-zero height makes sure the popup content is laid out before its share
        // button is clicked.
        waitFor("platform share laid out") { popup().isShowing && popup().contentView.height > 0 }
        assertTrue(popup().contentView.shownTexts().contains("SALE1"))
        // Sharing to WeChat friends must close the popup when done.
        popup().contentView.findViewById<View>(R.id.ll_wechat_friends).performClick()
        waitFor("share reported and closed") { !popup().isShowing }
        web.callHandler("modalPlatformShare", "0") {}
        waitFor("normal share") { popup().isShowing && popup().contentView.shownTexts().contains("NORMAL1") }
        popup().dismiss()

        // The product comes from the app's own list API, so the payload carries exactly the fields
        // the app serializes; its JSON is what modalCommodityShare receives.
        val tee = runBlocking { productApi.productList(getProductParams(goodsName = "T-shirt")).data!!.list!!.first { it.name == "T-shirt" } }
        web.callHandler("modalCommodityShare", gson.toJson(tee)) {}
        waitFor("product share") { popup().isShowing }
        // The popup shows the product's name and its price, ￥17.9.
        assertTrue(popup().contentView.shownTexts().containsAll(listOf("T-shirt", "￥17.9")))
        popup().dismiss()

        // Switches from bob to ALICE in the same activity, so the calls below run with Alice's
        // session.
        App.app.logout()
        loginAs(ALICE)
        // Alice's user info with userType forced to 3 is sent as the page would send it.
        val user = gson.toJsonTree(runBlocking { userApi.getUserInfo().data!! }).asJsonObject.apply { addProperty("userType", 3) }
        web.callHandler("modalCongratulate", user.toString()) {}
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.window!!.decorView.shownTexts().containsAll(listOf("恭喜成为合伙人", "邀请好友加入，享受团队收益")))
        // The handler also stores the new userType in App.app.userInfo, not only in the dialog.
        assertEquals(3, App.app.userInfo!!.userType)
        // Continuing leads on to the invite share, which shows ALICE1.
        dialog.window!!.decorView.findViewById<View>(R.id.btn_continue).performClick()
        waitFor("invite share") { popup().isShowing && popup().contentView.shownTexts().contains("ALICE1") }
    }

    @Test
    fun bridgeFreezeLogoutAndGuestShare() {
        val (main, web) = businessSpace(ALICE)
        var answered = false
        // freezeUser shows a notice dialog and leaves the callback unanswered.
        web.callHandler("freezeUser", "") { answered = true }
        waitFor("freeze notice") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btn_i_know)?.isShown == true }
        assertFalse(answered)
        ShadowDialog.getLatestDialog().dismiss()

        // logout ends the session, finishes this MainActivity and starts a new one with
        // FLAG_ACTIVITY_CLEAR_TASK so the old task's screens go.
        web.callHandler("logout", "") { answered = true }
        waitFor("restarted") { main.isFinishing }
        val restart = shadowOf(main).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertFalse(AuthStore.isLogin())

        // As a guest, a share request sends the user to login instead of opening a popup.
        web.callHandler("modalPlatformShare", "0") {}
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun partnerApplicationFromTheBridge() {
        val (main, web) = businessSpace(ALICE)
        web.callHandler("gotoApplyPartner", "") {}
        val a = startedFrom(main, PartnerApplyActivity::class.java)
        // The state counts as loaded once the latest dialog exists and is no longer showing; while
        // there is no dialog the comparison with false fails and the wait goes on.
        waitFor("state loaded") { ShadowDialog.getLatestDialog()?.isShowing == false }
        assertTrue(a.shown(R.id.tv_apply_enter))
        assertEquals("申请成为合伙人", a.text(R.id.title_view))
        // The count is checked before the reason, each with its own toast.
        a.click(R.id.tv_apply_enter)
        assertEquals("请输入预计发展人数", lastToast())
        a.type(R.id.et_apply_number, "20")
        a.click(R.id.tv_apply_enter)
        assertEquals("请输入申请理由", lastToast())
        a.type(R.id.et_apply_reason, "Many shop owners nearby")
        a.click(R.id.tv_apply_enter)
        waitFor("applied") { lastToast() == "操作成功" }
        // After applying, the form turns into the review state: review layout shown, submit hidden
        // and fields disabled.
        assertTrue(a.shown(R.id.lay_review))
        assertFalse(a.shown(R.id.tv_apply_enter) || a.findViewById<EditText>(R.id.et_apply_number).isEnabled)
        // Reads the server's record for user 9001 directly to check what was stored: state 0,
        // count 20 and the reason.
        val user = standInUser(9001)
        assertEquals(listOf(0, 20, "Many shop owners nearby"), listOf(user["applyState"], user["applyNum"], user["applyReason"]))
        // the business-space page is asked to fetch the application again
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("fetchPartnerApply"))
    }

    @Test
    fun partnerApplyStates() {
        // Builds the screen afresh so each state set on the record below is read on open.
        fun open(): PartnerApplyActivity {
            val a = Robolectric.buildActivity(PartnerApplyActivity::class.java, Intent()).setup().get()
            waitFor("state loaded") { ShadowDialog.getLatestDialog()?.isShowing == false }
            return a
        }
        loginAs(ALICE)
        open().apply {
            // A count of 0 passes the screen's own checks but the server refuses it, and the form
            // stays editable.
            type(R.id.et_apply_number, "0")
            type(R.id.et_apply_reason, "Soon")
            click(R.id.tv_apply_enter)
            waitFor("refused") { lastToast() == "Please fill in the application" }
            assertTrue(shown(R.id.tv_apply_enter) && findViewById<EditText>(R.id.et_apply_reason).isEnabled)
        }
        val alice = standInUser(9001)
        // Fields changed in place on the record are what the next open reads; state 0 with values
        // shows the review state.
        alice["applyState"] = 0; alice["applyNum"] = 12; alice["applyReason"] = "Friends"
        open().apply {
            assertTrue(shown(R.id.lay_review))
            assertEquals(listOf("12", "Friends"), listOf(text(R.id.et_apply_number), text(R.id.et_apply_reason)))
            assertFalse(shown(R.id.tv_apply_enter) || shown(R.id.lay_failure))
        }
        // State 1 with a failure reason shows that reason after the 审核未通过： prefix and locks the
        // form.
        alice["applyState"] = 1; alice["applyFailure"] = "Too few shops"
        open().apply {
            assertEquals("审核未通过：Too few shops", text(R.id.tv_failure_season))
            assertFalse(shown(R.id.tv_apply_enter) || shown(R.id.lay_review) || findViewById<EditText>(R.id.et_apply_number).isEnabled)
        }
        App.app.logout()
        loginAs(bob)
        open().apply {
            // bob's record already holds an application, whose values are shown while submit,
            // review and failure views all stay hidden.
            assertEquals(listOf("30", "Many friends in retail"), listOf(text(R.id.et_apply_number), text(R.id.et_apply_reason)))
            assertFalse(shown(R.id.tv_apply_enter) || shown(R.id.lay_review) || shown(R.id.lay_failure))
        }
    }
}
