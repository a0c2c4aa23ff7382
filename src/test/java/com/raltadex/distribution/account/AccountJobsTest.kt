/*
 * Runs the account jobs, WeChat and phone login, registration with an invite code, binding a
 * phone, the first-run guide, binding WeChat, logging out and the web pages, through the screens
 * themselves against the test server. Each test opens screens with open(), types and taps through
 * them, and follows each started intent with next() or started(), so activities chain as the
 * system would chain them. WeChat's side is played by weChatAnswers; before that, installWeChat
 * must have registered a WeChat package, or the app only toasts its update prompt. SMS codes are
 * read back from the server after a screen asked for them, and results are checked on AuthStore,
 * App.app.userInfo, toasts and popups.
 */
package com.raltadex.distribution.account

import android.content.Intent
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raltadex.distribution.click
import com.raltadex.distribution.installWeChat
import com.raltadex.distribution.type
import com.raltadex.distribution.ALICE
import com.raltadex.distribution.App
import com.raltadex.distribution.AppTestRunner
import com.raltadex.distribution.R
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.lastToast
import com.raltadex.distribution.loginAs
import com.raltadex.distribution.page.address.AddressActivity
import com.raltadex.distribution.page.bind.BindMobileActivity
import com.raltadex.distribution.page.groupbuylist.GroupBuyListActivity
import com.raltadex.distribution.page.guide.GuideActivity
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.login.PhoneLoginActivity
import com.raltadex.distribution.page.poster.PosterActivity
import com.raltadex.distribution.page.register.PhoneRegisterActivity
import com.raltadex.distribution.page.set.SettingActivity
import com.raltadex.distribution.page.web.WebActivity
import com.raltadex.distribution.server
import com.raltadex.distribution.shownTexts
import com.raltadex.distribution.waitFor
import com.google.gson.JsonParser
import com.tencent.mm.opensdk.modelbase.BaseResp
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The account jobs J1-J8, each from the screen its callers open, against the backend stand-in. */
@RunWith(AppTestRunner::class)
class AccountJobsTest : AccountTestBase() {
    /**
     * The application context, used for resource strings and as the base of hand-built intents.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A number the tests log in with to reach registration in j3 and bind to a new WeChat user in
     * j4; both flows end with it as the user's mobile number.
     */
    private val newPhone = "13600136000"

    /**
     * A toast that follows a server answer arrives after a round trip, so this waits for it rather
     * than reading lastToast() once.
     */
    private fun toastIs(text: String) = waitFor("toast $text") { lastToast() == text }

    /** Types [phone] on the phone login screen, asks for a code and returns the one the stand-in sent. */
    private fun askCode(screen: PhoneLoginActivity, phone: String): String {
        screen.type(R.id.et_phone, phone)
        screen.click(R.id.btn_send_validate_code)
        // The code request is asynchronous; the code exists on the server only once that request
        // has been handled.
        waitFor("SMS code") { server.lastSmsCode(phone) != null }
        return server.lastSmsCode(phone)
    }

    /**
     * Without WeChat installed the login tap only toasts the update prompt; with the package
     * registered the tap toasts nothing, and the returned code logs in a user already bound (bob)
     * or, for an unknown one (dave), leads to the bind screen.
     */
    @Test
    fun j1LogInWithWeChat() {
        val login = open(LoginActivity::class.java)
        login.click(R.id.tv_login_enter)
        assertEquals(app.text(R.string.wx_update_prompt), lastToast())

        installWeChat()
        // Clears the first prompt so the null check below covers only the second tap.
        ShadowToast.reset()
        login.click(R.id.tv_login_enter)
        assertNull(lastToast())
        weChatAnswers("bob") // Bob's WeChat is bound to his phone
        waitFor("logged in") { AuthStore.isLogin() }
        assertEquals("Bob", App.app.userInfo!!.nickName)
        assertTrue(login.isFinishing)
        // Destroys the finished login screen so its RxBus listener cannot answer the next WeChat
        // code as well.
        destroyFinished()

        App.app.logout()
        val again = open(LoginActivity::class.java)
        weChatAnswers("dave") // a WeChat user the shop does not know yet
        val bind = started(again, BindMobileActivity::class.java)
        // The bind screen is given the new WeChat user's id in its userId extra.
        assertTrue(bind.getLongExtra("userId", 0) > 9003)
        assertTrue(AuthStore.token.isNotEmpty())
        // A token is stored for the WeChat session, yet the user does not count as logged in until
        // a phone is bound.
        assertFalse(AuthStore.isLogin())
    }

    /**
     * The phone login screen rejects an empty number, then a number of the wrong form, each with
     * its own toast.
     */
    @Test
    fun j2LogInByPhone() {
        val login = open(LoginActivity::class.java)
        login.click(R.id.tv_phone_login_enter)
        val phone = next(login, PhoneLoginActivity::class.java)
        phone.click(R.id.btn_send_validate_code)
        assertEquals(app.text(R.string.edit_mobile), lastToast())
        phone.type(R.id.et_phone, "12345678901")
        phone.click(R.id.btn_send_validate_code)
        assertEquals(app.text(R.string.phone_verify_failed), lastToast())

        val code = askCode(phone, ALICE)
        val send = phone.findViewById<Button>(R.id.btn_send_validate_code)
        // After a code is sent the button shows a countdown and is disabled.
        waitFor("countdown") { send.text.endsWith("s后重新获取") }
        assertFalse(send.isEnabled)
        phone.type(R.id.et_validate_code, "x")
        phone.click(R.id.btn_login)
        // A wrong code is refused by the server, whose message is toasted, and the screen stays
        // open for another try.
        toastIs("Wrong or expired verification code")
        assertFalse(phone.isFinishing)

        phone.type(R.id.et_validate_code, code)
        phone.click(R.id.btn_login)
        waitFor("logged in") { AuthStore.isLogin() }
        assertEquals("Alice", App.app.userInfo!!.nickName)
        // On success both the phone login screen and the login screen under it close.
        waitFor("screens closed") { phone.isFinishing && login.isFinishing }
    }

    /**
     * A number with no account goes from phone login to registration, where the invite code
     * decides the new user's type.
     */
    @Test
    fun j3RegisterWithAnInviteCode() {
        val phone = open(PhoneLoginActivity::class.java)
        phone.type(R.id.et_validate_code, askCode(phone, newPhone))
        phone.click(R.id.btn_login)
        val register = next(phone, PhoneRegisterActivity::class.java)
        // The confirm button stays disabled while no invite code is typed.
        assertFalse(register.findViewById<Button>(R.id.btn_sure).isEnabled)
        register.type(R.id.et_invite_code, "NOPE")
        register.click(R.id.btn_sure)
        toastIs("Invitation code does not exist")

        register.type(R.id.et_invite_code, "SALE1")
        register.click(R.id.btn_sure)
        // Code SALE1 registers the user and opens the guide with user type 2, the type j5 opens
        // for the promoter texts; the new user is logged in with the typed number.
        val guide = started(register, GuideActivity::class.java)
        assertEquals(2, guide.getIntExtra(GuideActivity.USER_TYPE, 0))
        assertTrue(AuthStore.isLogin())
        assertEquals(newPhone, App.app.userInfo!!.mobileNumber)
        assertTrue(phone.isFinishing && register.isFinishing)
    }

    /**
     * The bind screen checks number, its form, code and invitation in that order, toasting for the
     * first that fails; then a real SMS code and invite ALICE1 bind the number.
     */
    @Test
    fun j4BindAPhoneAfterWeChatLogin() {
        installWeChat()
        val login = open(LoginActivity::class.java)
        weChatAnswers("dave")
        val bind = next(login, BindMobileActivity::class.java)
        val checks = listOf(
            "" to R.string.edit_mobile, "123" to R.string.phone_verify_failed, newPhone to R.string.edit_code)
        // Each pair is a number to type and the toast expected for it: empty, too short, then a
        // valid number with no code yet.
        for ((number, toast) in checks) {
            bind.type(R.id.et_bind_number, number)
            bind.click(R.id.tv_bind_enter)
            assertEquals(app.text(toast), lastToast())
        }
        // With number and code filled, the missing invitation is the next check.
        bind.type(R.id.et_bind_code, "1")
        bind.click(R.id.tv_bind_enter)
        assertEquals(app.text(R.string.edit_invite), lastToast())

        bind.click(R.id.tv_bind_code)
        toastIs(app.text(R.string.verifyCode_send_success))
        bind.type(R.id.et_bind_code, server.lastSmsCode(newPhone))
        bind.type(R.id.et_bind_invitation, "ALICE1")
        bind.click(R.id.tv_bind_enter)
        toastIs(app.text(R.string.bind_success))
        // ALICE1 gives user type 1, unlike SALE1's 2 in j3; the user keeps the WeChat nickname and
        // gains the bound number.
        assertEquals(1, started(bind, GuideActivity::class.java).getIntExtra(GuideActivity.USER_TYPE, 0))
        assertEquals(newPhone, App.app.userInfo!!.mobileNumber)
        assertEquals("WeChat dave", App.app.userInfo!!.nickName)
    }

    /**
     * A type 1 guide lists three categories as chips, saves the picks as hobbies and opens the
     * main screen at position 0, picks or none; a type 2 guide shows only texts and opens it at
     * position 1.
     */
    @Test
    fun j5FirstRunGuide() {
        loginAs(ALICE)
        fun guide(type: Int) = open(GuideActivity::class.java, Intent(app, GuideActivity::class.java).putExtra("user_type", type))
        val picks = guide(1)
        val chips = picks.findViewById<RecyclerView>(R.id.rv_guide_category)
        waitFor("chips") { chips.shownTexts() == listOf("Women", "Men", "Home") }
        // Taps positions 1 and 2, Men and Home, leaving Women unpicked.
        for (i in 1..2) chips.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        picks.click(R.id.tv_guide_enter)
        started(picks, MainActivity::class.java)
        assertEquals(listOf("Men", "Home"), App.app.userInfo!!.hobbyList.map { it.name })

        val none = guide(1)
        // Waits only for the three chips, then enters with none picked.
        waitFor("chips") { none.findViewById<RecyclerView>(R.id.rv_guide_category).shownTexts().size == 3 }
        none.click(R.id.tv_guide_enter)
        assertEquals(0, started(none, MainActivity::class.java).getIntExtra(MainActivity.KEY_POSITION, 0))

        val promoter = guide(2)
        assertEquals(listOf(R.string.become_twitter, R.string.make_money, R.string.guide_invite).map { app.text(it) },
            promoter.shownTexts())
        promoter.click(R.id.tv_guide_enter)
        assertEquals(1, started(promoter, MainActivity::class.java).getIntExtra(MainActivity.KEY_POSITION, 0))
    }

    /**
     * Binds WeChat twice: from the Me tab with a fresh code, which succeeds, and from the settings
     * page with a code already bound to another user, which fails and leaves the name as the bind
     * prompt.
     */
    @Test
    fun j6BindWeChatFromMeTabAndSettings() {
        loginAs(ALICE)
        // Position 3 opens the main screen on its Me tab.
        val main = open(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(MainActivity.KEY_POSITION, 3))
        val name = main.findViewById<TextView>(R.id.user_name)
        waitFor("unbound name") { name.text == app.text(R.string.bind_we_chat_info) }
        name.performClick()
        assertEquals(app.text(R.string.wx_update_prompt), lastToast())
        installWeChat()
        name.performClick()
        weChatAnswers("alice")
        waitFor("result") { popupTexts().contains(app.text(R.string.we_chat_bind_success_title)) }
        waitFor("nickname") { name.text == "Alice" }
        // Closes the first screens before the second half, so the Me tab no longer answers WeChat
        // codes on RxBus.
        closeScreens()

        // Resets the server, undoing the binding just made, and logs ALICE in again before opening
        // settings.
        server.reset()
        loginAs(ALICE)
        val settings = open(SettingActivity::class.java)
        val settingsName = settings.findViewById<TextView>(R.id.user_name)
        waitFor("unbound name") { settingsName.text == app.text(R.string.bind_we_chat_info) }
        settingsName.performClick()
        weChatAnswers("bob") // already bound to Bob
        waitFor("result") { popupTexts().contains(app.text(R.string.we_chat_bind_failed)) }
        assertEquals(app.text(R.string.bind_we_chat_info), settingsName.text)
    }

    /**
     * Logging out asks for confirmation in a popup: cancel keeps the session; confirm clears it,
     * restarts the main screen on a cleared task, and the server no longer accepts the old token.
     */
    @Test
    fun j7LogOut() {
        loginAs(ALICE)
        val token = AuthStore.token
        val main = open(MainActivity::class.java)
        val settings = open(SettingActivity::class.java)
        settings.click(R.id.tv_setting_enter)
        assertTrue(popupTexts().contains(app.text(R.string.exit_login)))
        val pop = latestPopup()!!
        pop.contentView.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertFalse(pop.isShowing)
        assertTrue(AuthStore.isLogin())

        settings.click(R.id.tv_setting_enter)
        latestPopup()!!.contentView.findViewById<TextView>(R.id.tv_confirm).performClick()
        // The restart is started from the main screen opened first, not from settings.
        val restart = started(main, MainActivity::class.java)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
        assertFalse(AuthStore.isLogin())
        assertNull(App.app.userInfo)
        // Calls the user-info endpoint with the saved token through a separate OkHttpClient, so
        // the check covers the server side of logout and not only the app's stored state; the
        // answer must carry code 1008.
        val answer = OkHttpClient().newCall(Request.Builder().url("https://api.shop.example:8081/mms/userInfo")
            .header("Authorization", "Bearer $token").build()).execute().body()!!.string()
        assertEquals(1008, JsonParser.parseString(answer).asJsonObject["code"].asInt)
    }

    /**
     * Each link opens the same bundled web page with a different route after the hash, and the
     * screen's title names the page.
     */
    @Test
    fun j8WebPages() {
        val agreement = app.text(R.string.user_agreement)
        fun page(from: android.app.Activity, title: String, route: String) {
            val web = next(from, WebActivity::class.java)
            assertEquals(title, web.findViewById<TextView>(R.id.title_view).text)
            assertEquals("file:///android_asset/h5/index.html#$route",
                shadowOf(web.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
        }
        val phone = open(PhoneLoginActivity::class.java)
        phone.click(R.id.tv_user_contract)
        page(phone, agreement, "/agreement")
        val bind = open(BindMobileActivity::class.java, Intent(app, BindMobileActivity::class.java).putExtra("userId", 9002L))
        bind.click(R.id.tv_bind_agreement)
        page(bind, agreement, "/agreement")
        val groupBuys = open(GroupBuyListActivity::class.java)
        groupBuys.findViewById<TextView>(R.id.right_title).performClick()
        page(groupBuys, app.text(R.string.group_buy_contract), "/rule")
        // The page loaded is a packaged asset, so the test also checks that index.html is in the
        // h5 asset folder.
        assertTrue(app.assets.list("h5")!!.contains("index.html"))
    }

    /**
     * The header back icon finishes each of these four screens; a login screen opened with
     * KEY_IS_FORCE instead starts the main screen on a cleared task.
     */
    @Test
    fun headerBackClosesTheScreenUnlessItHasItsOwn() {
        loginAs(ALICE)
        for (type in listOf(PhoneLoginActivity::class.java, SettingActivity::class.java, AddressActivity::class.java, PosterActivity::class.java)) {
            val screen = open(type)
            screen.click(R.id.back_icon)
            assertTrue(type.simpleName, screen.isFinishing)
        }
        val forced = open(LoginActivity::class.java, Intent(app, LoginActivity::class.java).putExtra(LoginActivity.KEY_IS_FORCE, true))
        forced.click(R.id.back_icon)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, started(forced, MainActivity::class.java).flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    /**
     * The login button is enabled only for a valid number together with a non-empty code.
     */
    @Test
    fun loginButtonNeedsAValidNumberAndACode() {
        val phone = open(PhoneLoginActivity::class.java)
        val login = phone.findViewById<Button>(R.id.btn_login)
        // By the first three digits, 145, 166 and 199 pass while 144, 165 and 190 fail, and
        // 1381234567 fails for having only ten digits.
        val numbers = mapOf("14512345678" to true, "14412345678" to false, "16612345678" to true, "16512345678" to false,
            "19912345678" to true, "19012345678" to false, "1381234567" to false)
        phone.type(R.id.et_validate_code, "123456")
        for ((number, valid) in numbers) {
            phone.type(R.id.et_phone, number)
            // The number doubles as the assertion message, naming the case that fails.
            assertEquals(number, valid, login.isEnabled)
        }
        phone.type(R.id.et_validate_code, "")
        assertFalse(login.isEnabled)
    }

    /**
     * Neither a refused WeChat login nor a frozen phone account leaves a token or closes a screen.
     */
    @Test
    fun refusedWeChatAndFrozenPhoneLeaveTheGuestOnTheLoginScreen() {
        installWeChat()
        val login = open(LoginActivity::class.java)
        weChatAnswers("", BaseResp.ErrCode.ERR_USER_CANCEL)
        // Runs the main looper once, so any reaction to the refusal has happened before the
        // checks.
        waitFor { true }
        assertFalse(login.isFinishing)
        assertEquals("", AuthStore.token)

        val phone = open(PhoneLoginActivity::class.java)
        phone.type(R.id.et_validate_code, askCode(phone, "13700137000")) // Carol, frozen
        phone.click(R.id.btn_login)
        toastIs("This account is frozen")
        assertFalse(phone.isFinishing || login.isFinishing)
        assertEquals("", AuthStore.token)
    }

    /**
     * Backing out of the bind screen after a WeChat login clears the token that the WeChat session
     * stored.
     */
    @Test
    fun leavingTheBindScreenLogsTheWeChatSessionOut() {
        installWeChat()
        val login = open(LoginActivity::class.java)
        weChatAnswers("dave")
        val bind = next(login, BindMobileActivity::class.java)
        assertTrue(AuthStore.token.isNotEmpty())
        bind.click(R.id.back_icon)
        assertTrue(bind.isFinishing)
        assertEquals("", AuthStore.token)
    }
}
