/*
 * Offers two ways to log in: WeChat authorization and a separate phone-login screen. The WeChat
 * button checks that WeChat is installed, then sends an auth request through the WeChat SDK. The
 * returned code arrives as a WXResponse on RxBus, which shows a loading dialog and hands the code
 * to LoginPresenter.loadLogin. The presenter then calls back loadSuccess, showError or
 * closeDialog. When opened with KEY_IS_FORCE set, leaving by back replaces the whole task with
 * MainActivity.
 */
package com.raltadex.distribution.page.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.LoginMessage
import com.raltadex.distribution.ext.PhoneLoginMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.WXResponse
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.page.bind.BindMobileActivity
import com.raltadex.distribution.page.home.MainActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_login_new.*

class LoginActivity : BaseMvpActivity<LoginPresenter>() {

    // Intent extra keys: KEY_ACTIVITY is read into activityName and KEY_IS_FORCE into isForce.
    companion object {
        const val KEY_ACTIVITY = "key_activity"
        const val KEY_IS_FORCE = "key_is_force"
    }

    // Read from the intent in initViews and cleared once a phone login completes.
    private var isForce = false

    private var wxDisposable: Disposable? = null
    private val api: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
    }

    // Created on first use, shown when a WeChat code arrives and dismissed through closeDialog.
    private val dialogLoading: QMUITipDialog by lazy {
        CommonUtils.dialogLoading(obtainContext())
    }

    override val presenter: LoginPresenter by lazy { LoginPresenter(coroutineContext, this) }

    override val layoutRes: Int = R.layout.activity_login_new

    private val activityName: String? by lazy {
        intent.getStringExtra(KEY_ACTIVITY)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        isForce = intent.getBooleanExtra(KEY_IS_FORCE, false)
        // Only forced mode reacts to the header back action, by switching to MainActivity;
        // otherwise the click does nothing here.
        headerView2.setBackClickListener {
            if (isForce) {
                performMain()
            }
        }

        tv_login_enter.setOnClickListener {
            if (!isWeChatInstalled(obtainContext())) {
                // The prompt is shown only if the string is non-empty.
                App.app.getString(R.string.wx_update_prompt).toString().run { if (any()) CommonUtils.showToast(App.app, this) }
                return@setOnClickListener
            }
            // Requests the userinfo scope; the reply reaches this screen as a WXResponse on RxBus.
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sample"
            api.sendReq(req)
        }

        tv_phone_login_enter.setOnClickListener {
            startActivity(Intent(this, PhoneLoginActivity::class.java))
        }

        // Subscribes only once; each WXResponse on RxBus carries a code that the presenter
        // exchanges for a login. Disposed in onDestroy.
        if (wxDisposable == null || wxDisposable?.isDisposed == true) {
            wxDisposable = RxBus.register<WXResponse>()
                    .normalScheduler()
                    .subscribe {
                        dialogLoading.show()
                        presenter.loadLogin(it.code)
                    }
        }

        // A finished phone login closes this screen; this subscription is kept in disposes rather
        // than wxDisposable.
        disposes += RxBus.register<PhoneLoginMessage>()
                .normalScheduler()
                .subscribe {
                    isForce = false
                    finish()
                }
    }

    // Bound accounts post LoginMessage and close; unbound ones open BindMobileActivity with the
    // userId under "userId" and close.
    fun loadSuccess(data: LoginModel) {
        if (data.isBinding()) {
            RxBus.post(LoginMessage)
            finish()
        } else {
            val bundle = Bundle()
            bundle.putLong("userId", data.userId)
            val intent = Intent(this, BindMobileActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
            finish()
        }
    }

    // Errors from the presenter also dismiss the loading dialog.
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (wxDisposable != null && wxDisposable?.isDisposed == false)
            wxDisposable?.dispose()
    }

    // In forced mode, back first starts MainActivity in a cleared task, and the default back
    // handling still runs afterwards.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isForce) {
                performMain()
            }
            super.onKeyDown(keyCode, event)
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    private fun performMain() {
        val intent = Intent(obtainContext(), MainActivity::class.java)
        // CLEAR_TASK together with NEW_TASK leaves MainActivity as the only activity, and
        // finishAffinity ends this one too.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finishAffinity()
    }

    // Scans every installed package for the WeChat package name; a null package list counts as not
    // installed.
    private fun isWeChatInstalled(context: Context): Boolean {
        return context.packageManager.getInstalledPackages(0)?.let {
            for (i in it.indices) {
                if (it[i].packageName == "com.tencent.mm") {
                    return true
                }
            }
            false
        } ?: false
    }
}
