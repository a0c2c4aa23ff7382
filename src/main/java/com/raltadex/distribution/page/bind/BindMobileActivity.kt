/*
 * This screen lets a user bind a phone number: they request a verification code, then submit the
 * phone, the code and an invitation entry together with the user id passed in the intent. Each
 * click handler checks its inputs locally, shows the loading dialog and hands off to the
 * presenter. The presenter's results come back through sendVerifyCodeSuccess,
 * sendVerifyCodeFailed, loadLoginSuccess and showError, which set the code button and the dialog
 * state. A successful code request starts a countdown on the code button. A successful bind opens
 * the guide screen and closes this one, and leaving with back logs the user out.
 */
package com.raltadex.distribution.page.bind

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.guide.GuideActivity
import com.raltadex.distribution.page.web.WebActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_bind_mobile.*
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.TimeUnit

/**
 * @描述 : 用户绑定手机号码
 **/
class BindMobileActivity : BaseMvpActivity<BindMobilePresenter>() {

    private val dialogLoading: QMUITipDialog by lazy {  CommonUtils.dialogLoading(obtainContext()) }
    override val presenter: BindMobilePresenter by lazy { BindMobilePresenter(Dispatchers.Main, this) }
    override val layoutRes = R.layout.activity_bind_mobile
    private var dispose : Disposable? = null
    /**
     * Seconds left on the code button. Each countdown tick decrements it, and it is set back to 60
     * when it reaches 0, so a later request counts down from 60 again.
     */
    private var counter: Int = 60
    /**
     * Defaults to 0 when the intent carries no "userId" extra, and is passed unchanged to
     * loadLogin.
     */
    private val userId: Long by lazy { intent.getLongExtra("userId", 0) }


    @SuppressLint("CheckResult")
    override fun initViews(savedInstanceState: Bundle?) {

        tv_bind_code.setOnClickListener {

            val phone = et_bind_number.text.toString()

            if (phone.isEmpty()) {
                val msg = App.app.getString(R.string.edit_mobile)
                if (msg.isNotEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
                return@setOnClickListener
            }

            if (!CommonUtils.checkPhone(phone)) {
                val msg = App.app.getString(R.string.phone_verify_failed)
                if (msg.isNotEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
                return@setOnClickListener
            }

            // 修改按钮状态
            tv_bind_code.isEnabled = false
            // The dialog stays up until closeDialog dismisses it, and showError calls closeDialog
            // on failure.
            dialogLoading.show()
            presenter.sendVerifyCode(phone)
        }

        hv_head.setBackClickListener {

            // The header back button goes the way the system back goes instead of calling finish
            // directly.
            onBackPressed()
        }

        tv_bind_enter.setOnClickListener {

            val phone = et_bind_number.text.toString()
            val code = et_bind_code.text.toString()
            val invitation = et_bind_invitation.text.toString()

            if (phone.isEmpty()) {
                val msg = App.app.getString(R.string.edit_mobile)
                if (msg.isNotEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
                return@setOnClickListener
            }

            if (!CommonUtils.checkPhone(phone)) {
                val msg = App.app.getString(R.string.phone_verify_failed)
                if (msg.isNotEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
                return@setOnClickListener
            }

            if (code.isEmpty()) {
                val msg = App.app.getString(R.string.edit_code)
                if (msg.isNotEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
                return@setOnClickListener
            }

            // The invitation field is required, so an empty entry stops the bind request the same
            // way a missing phone or code does.
            if (invitation.isEmpty()) {
                val msg = App.app.getString(R.string.edit_invite)
                if (msg.isNotEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
                return@setOnClickListener
            }

            dialogLoading.show()
            presenter.loadLogin(phone, code, invitation, userId)
        }

        tv_bind_agreement.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("KEY_TITLE_TEXT", App.app.getString(R.string.user_agreement))
            // A path rather than a full URL; WebActivity reads the title and address from these
            // two extras.
            bundle.putString("KEY_URL", "/agreement")
            val intent = Intent(this, WebActivity::class.java)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    @SuppressLint("CheckResult")
    fun sendVerifyCodeSuccess() {

        val msg = App.app.getString(R.string.verifyCode_send_success)
        if (msg.isNotEmpty()) {
            CommonUtils.showToast(App.app, msg)
        }

        // 倒计时
        dispose = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {

                val tvBindCode = findViewById<TextView>(R.id.tv_bind_code)

                // The interval has no initial delay, so the first tick shows 60 and leaves 59. The
                // tick that shows 1 leaves 0, and the next tick takes the else branch, which
                // restores the button after roughly 60 seconds.
                if (counter > 0) {
                    tvBindCode.text = String.format(App.app.getString(R.string.login_nor_verify_code_counting), counter--)
                    // showError can re-enable the button while the countdown runs, so each tick
                    // disables it again.
                    if (tvBindCode.isEnabled) {
                        tvBindCode.isEnabled = false
                    }

                    tvBindCode.setTextColor(ContextCompat.getColor(App.app, R.color.gainsboro))
                    tvBindCode.background = ContextCompat.getDrawable(App.app, R.drawable.bind_btn_code)!!
                } else {
                    counter = 60

                    tvBindCode.setText(R.string.login_nor_verify_code_retry)
                    tvBindCode.background = ContextCompat.getDrawable(App.app, R.drawable.bind_btn_bg)!!
                    tvBindCode.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
                    tvBindCode.isEnabled = true
                    // The subscriber runs on the main thread after this method has assigned
                    // dispose, so the field holds this subscription when it is disposed here.
                    dispose?.dispose()
                }
            }
        // Stopped with the screen when it closes before the countdown ends.
        disposes.add(dispose!!)
    }

    /**
     * Restores the code button to its retry look. It does not dismiss the loading dialog.
     */
    fun sendVerifyCodeFailed() {

        val tvBindCode = findViewById<TextView>(R.id.tv_bind_code)
        // 恢复按钮状态
        tvBindCode.isEnabled = true
        tvBindCode.text = App.app.getString(R.string.login_nor_verify_code_retry)
        tvBindCode.background = ContextCompat.getDrawable(App.app, R.drawable.bind_btn_bg)!!
        tvBindCode.setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
    }

    /**
     * The system back action runs first, and then the session is logged out, so backing out of
     * binding leaves the user signed out.
     */
    override fun onBackPressed() {
        super.onBackPressed()

        App.app.logout()
    }

    /**
     * The bound model's invitationType is forwarded to the guide screen as "user_type". finish
     * then removes this screen from the back stack.
     */
    fun loadLoginSuccess(data: BindModel) {
        val msg = App.app.getString(R.string.bind_success)
        if (msg.isNotEmpty()) {
            CommonUtils.showToast(App.app, msg)
        }

        val bundle = Bundle()
        bundle.putInt("user_type", data.invitationType)
        val intent = Intent(this, GuideActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)

        finish()
    }

    override fun showError(error: Throwable) {
        super.showError(error)

       // The code button is re-enabled on any error, including a failed bind, so the user can
       // request another code.
       findViewById<TextView>(R.id.tv_bind_code).isEnabled = true

        closeDialog()
    }

    /**
     * Dismisses only when the dialog is showing, so repeated calls do nothing.
     */
    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }
}
