package com.raltadex.distribution.account

import android.Manifest
import android.content.Intent
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.raltadex.distribution.ALICE
import com.raltadex.distribution.App
import com.raltadex.distribution.AppTestRunner
import com.raltadex.distribution.R
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.config.AuthStore
import com.raltadex.distribution.lastToast
import com.raltadex.distribution.loginAs
import com.raltadex.distribution.page.home.MainActivity
import com.raltadex.distribution.page.login.LoginActivity
import com.raltadex.distribution.page.splash.SplashActivity
import com.raltadex.distribution.server
import com.raltadex.distribution.shownTexts
import com.raltadex.distribution.waitFor
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlinx.coroutines.runBlocking

/** J0 beyond the start itself: the tab guard, leaving, token failure, freeze, forced update. */
@RunWith(AppTestRunner::class)
class StartFlowTest : AccountTestBase() {

    private fun back(main: MainActivity) =
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun guestTabsOpenLoginAndBackTwiceLeaves() {
        val main = open(MainActivity::class.java)
        val bnv = main.findViewById<BottomNavigationView>(R.id.bnv)
        for (item in listOf(R.id.menu_trading_area, R.id.menu_order, R.id.menu_service)) {
            bnv.selectedItemId = item
            started(main, LoginActivity::class.java)
            assertEquals(0, main.findViewById<ViewPager>(R.id.main_vp).currentItem)
            assertTrue(bnv.menu.findItem(R.id.menu_home).isChecked)
        }
        back(main)
        assertEquals(main.getString(R.string.back_hint), lastToast())
        assertFalse(main.isFinishing)
        back(main)
        assertTrue(main.isFinishing)
    }

    @Test
    fun tokenFailureLogsOutAndForcesLogin() {
        loginAs(ALICE)
        server.reset() // the session the app holds is gone
        val main = open(MainActivity::class.java)
        val intent = started(main, LoginActivity::class.java)
        assertTrue(intent.getBooleanExtra(LoginActivity.KEY_IS_FORCE, false))
        assertFalse(AuthStore.isLogin())
        // back from the forced login screen starts a fresh MainActivity
        val login = open(LoginActivity::class.java, intent)
        login.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val restart = started(login, MainActivity::class.java)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }

    @Test
    fun frozenAccountShowsTheFreezeDialog() {
        loginAs(ALICE)
        server.freeze(ALICE)
        val main = open(MainActivity::class.java)
        waitFor("freeze dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.window!!.decorView.shownTexts().contains("您的账号已被冻结，请联系客服"))
        assertNull(App.app.userInfo)
        assertEquals("", AuthStore.token)
        dialog.findViewById<View>(R.id.btn_i_know).performClick()
        waitFor("restart") { shadowOf(main).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun updatesDownloadThePackageAndHandItToTheInstaller() {
        server.addAppVersion(130, 1)
        val splash = open(SplashActivity::class.java)
        waitFor("update popup") { popupTexts().isNotEmpty() }
        assertEquals(listOf("发现新版本 ", "1.3.0", "Version 1.3.0", "立即更新"), popupTexts())
        assertNull(shadowOf(splash).peekNextStartedActivity())
        splash.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(splash.isFinishing)

        // the user allows storage and installs from this app, then updates: the package is downloaded and handed to the installer
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val progress = latestPopup()!!.contentView.findViewById<View>(R.id.ll_progress)
        synchronized(server) { // the download waits while the popup is looked at
            latestPopup()!!.contentView.findViewById<View>(R.id.tv_enter).performClick()
            waitFor("download progress") { progress.visibility == View.VISIBLE }
        }
        waitFor("installer") { shadowOf(splash).peekNextStartedActivity() != null }
        installerGets(shadowOf(splash).nextStartedActivity, "1.3.0")
        closeScreens()

        server.reset()
        server.addAppVersion(131, 0) // optional: offered at the start, and put off
        val later = open(SplashActivity::class.java)
        waitFor("optional update") { popupTexts().containsAll(listOf("1.3.1", "以后再说", "立即更新")) }
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_cancel).performClick()
        next(later, MainActivity::class.java)
        assertTrue(later.isFinishing)
        destroyFinished()
        // a dialog-styled screen comes and goes, then the app goes to the background and comes back: the
        // optional update is offered, and taken (the splash's flag went to App.app, which keeps the first App
        // of this JVM; a phone has only one)
        (RuntimeEnvironment.getApplication() as App).isCheckUpdate = App.app.isCheckUpdate
        opened.last().pause().resume()
        val main = opened.last().pause().stop().restart().resume()
        waitFor("update popup") { popupTexts().containsAll(listOf("1.3.1", "以后再说", "立即更新")) }
        latestPopup()!!.contentView.findViewById<View>(R.id.tv_enter).performClick()
        waitFor("installer") { shadowOf(main.get()).peekNextStartedActivity() != null }
        installerGets(shadowOf(main.get()).nextStartedActivity, "1.3.1")
    }

    @Test
    fun aRenewedSessionGoesOnWithTheNewToken() {
        loginAs(ALICE)
        val old = AuthStore.token
        server.renewSessions(ALICE) // the server refuses the old token once and hands out a new one
        assertEquals(ALICE, runBlocking { userApi.getUserInfo() }.data!!.mobileNumber)
        assertNotEquals(old, AuthStore.token)
    }

    /** The installer was started with the package downloaded from the stand-in into the download folder. */
    private fun installerGets(install: Intent, version: String) {
        assertEquals("${Intent.ACTION_INSTALL_PACKAGE} application/vnd.android.package-archive", "${install.action} ${install.type}")
        val text = RuntimeEnvironment.getApplication().contentResolver.openInputStream(install.data!!)!!.reader().readText()
        assertEquals("Placeholder package of distribution $version", text.trim())
        assertTrue(File(Environment.getExternalStorageDirectory(), "download/app-$version.apk").exists())
    }
}
