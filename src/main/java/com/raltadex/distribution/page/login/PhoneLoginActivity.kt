/*
 * Runs the phone-number login screen: the user enters a mobile number, requests a verification
 * code, then logs in with the number and code. The click handlers check input before the presenter
 * is asked to send a code or log in. The presenter's results come back through the public methods,
 * which start or reset the resend countdown, open registration, or post success. Posting
 * PhoneLoginMessage triggers this screen's own RxBus subscription, which closes it. The countdown
 * state is shared by startCountDown, resetCountDown and onDestroy.
 */
package com.raltadex.distribution.page.login

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.NetChangedMessage
import com.raltadex.distribution.ext.PhoneLoginMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.ext.normalScheduler
import com.raltadex.distribution.page.register.PhoneRegisterActivity
import com.raltadex.distribution.page.web.WebActivity
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.plusAssign
import java.util.concurrent.TimeUnit
import kotlin.text.Regex

class PhoneLoginActivity : BaseMvpActivity<PhoneLoginPresenter>() {

    /**
     * Lazy, so the presenter is built on first use with the activity's coroutine context and the
     * activity itself as its view.
     */
    override val presenter by lazy { PhoneLoginPresenter(coroutineContext, this) }

    override val layoutRes = R.layout.activity_phone_login

    override fun initViews(savedInstanceState: Bundle?) {

        // Checks run in order, empty first and then format, and only a number passing both reaches
        // the presenter.
        findViewById<Button>(R.id.btn_send_validate_code).setOnClickListener {
            val mobile = findViewById<EditText>(R.id.et_phone).text.toString()
            if (mobile.isEmpty()) {
                // The toast appears only if the string resource is non-empty, and either way the
                // handler returns without calling the presenter.
                App.app.getString(R.string.edit_mobile).takeIf { message ->
                    message.isNotEmpty()
                }?.let { message ->
                    CommonUtils.showToast(App.app, message)
                }
                return@setOnClickListener
            } else if (!mobile.matches(Regex("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$"))) {
                App.app.getString(R.string.phone_verify_failed).takeIf { message ->
                    message.isNotEmpty()
                }?.let { message ->
                    CommonUtils.showToast(App.app, message)
                }
                return@setOnClickListener
            }
            presenter.sendValidateCode(mobile)
        }

        findViewById<TextView>(R.id.tv_user_contract).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("KEY_TITLE_TEXT", App.app.getString(R.string.user_agreement))
            bundle.putString("KEY_URL", "/agreement")
            startActivity(Intent(this, WebActivity::class.java).apply { putExtras(bundle) })
        }

        // Login is only enabled for a valid mobile number and a non-empty code
        disposes += Observable.combineLatest(
            findViewById<EditText>(R.id.et_phone).textChanges(),
            findViewById<EditText>(R.id.et_validate_code).textChanges(),
            BiFunction<CharSequence, CharSequence, Boolean> { mobile, validate ->
                mobile.toString().isNotEmpty() && mobile.toString().matches(Regex("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$")) && validate.toString().isNotEmpty()
            })
            .subscribe { enabled ->
                findViewById<Button>(R.id.btn_login).isEnabled = enabled
            }

        // Close this screen when a phone login message is posted
        disposes += RxBus.bus.ofType(PhoneLoginMessage::class.java)
            .doOnError { it.printStackTrace() }
            .normalScheduler()
            .subscribe {
                // Reached after loginSuccess posts PhoneLoginMessage, so a successful login ends
                // this screen.
                finish()
            }


        findViewById<Button>(R.id.btn_login).setOnClickListener {
            val mobile = findViewById<EditText>(R.id.et_phone).text.toString()
            val verify = findViewById<EditText>(R.id.et_validate_code).text.toString()
            // The checks run in the order empty number, empty code, then format, so an empty code
            // is reported before a malformed number.
            if (mobile.isEmpty()) {
                App.app.getString(R.string.edit_mobile).takeIf { message ->
                    message.isNotEmpty()
                }?.let { message ->
                    CommonUtils.showToast(App.app, message)
                }
                return@setOnClickListener
            } else if (verify.isEmpty()) {
                App.app.getString(R.string.edit_code).takeIf { message ->
                    message.isNotEmpty()
                }?.let { message ->
                    CommonUtils.showToast(App.app, message)
                }
                return@setOnClickListener
            } else if (!mobile.matches(Regex("^(13[0-9]|14[579]|15[0-3,5-9]|16[6]|17[0135678]|18[0-9]|19[89])\\d{8}$"))) {
                App.app.getString(R.string.phone_verify_failed).takeIf { message ->
                    message.isNotEmpty()
                }?.let { message ->
                    CommonUtils.showToast(App.app, message)
                }
                return@setOnClickListener
            }
            presenter.phoneLogin(mobile, verify)
        }
    }


    /**
     * Called when a code request succeeds, and only starts the resend countdown.
     */
    fun sendValidateSuccess() {
        startCountDown()
    }

    /**
     * Seconds left before a new code can be requested, decremented on each tick and set back to 60
     * by resetCountDown.
     */
    private var counter = 60

    private var countDownDisposable: Disposable? = null

    /**
     * The timer ticks every second starting at once. The first tick shows 60, then 59 down to 1,
     * and the 61st tick, about 60 seconds in, finds counter at 0, restores the button and stops
     * the timer. The button stays disabled and greyed until then.
     */
    private fun startCountDown() {
        countDownDisposable = Observable.interval(0, 1, TimeUnit.SECONDS).normalScheduler()
            .subscribe {
                findViewById<Button>(R.id.btn_send_validate_code).apply {
                    if (counter > 0) {
                        // counter-- hands the current value to the format and then decrements it.
                        text = String.format(App.app.getString(R.string.login_nor_verify_code_counting), counter--)
                        if (isEnabled)
                            isEnabled = false
                        setTextColor(ContextCompat.getColor(App.app, R.color.gainsboro))
                        background = ContextCompat.getDrawable(App.app, R.drawable.bind_btn_code)!!
                    } else {
                        resetCountDown()
                        // Disposing inside the subscriber stops further ticks.
                        countDownDisposable?.dispose()
                    }
                }
            }
    }

    /**
     * Refills counter so the next countdown starts from 60, and returns the button to its enabled
     * retry look.
     */
    private fun resetCountDown() {
        counter = 60
        findViewById<Button>(R.id.btn_send_validate_code).apply {
            isEnabled = true
            text = App.app.getString(R.string.login_nor_verify_code_retry)
            background = ContextCompat.getDrawable(App.app, R.drawable.bind_btn_bg)!!
            setTextColor(ContextCompat.getColor(App.app, R.color.primary_orange))
        }
    }

    /**
     * Takes the number and code as they are typed now and passes both to the register screen.
     */
    fun bindInvite() {
        val phoneNumber = findViewById<EditText>(R.id.et_phone).text.toString()
        val validate = findViewById<EditText>(R.id.et_validate_code).text.toString()
        PhoneRegisterActivity.startActivity(obtainContext(), phoneNumber, validate)
    }

    /**
     * The PhoneLoginMessage post reaches the subscription set up in initViews and finishes this
     * screen.
     */
    fun loginSuccess() {
        RxBus.post(PhoneLoginMessage)
        RxBus.post(NetChangedMessage(null))
    }

    fun sendValidateFailed() {
        resetCountDown()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops a running countdown so no tick touches the views after destruction.
        countDownDisposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }
}
