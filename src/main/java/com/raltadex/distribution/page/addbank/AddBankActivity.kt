/*
 * Collects bank card details, requests an SMS verification code and submits them to
 * AddBankPresenter, either as a new binding or as an edit of the BankModel passed in the intent.
 * When that model is present, the fields are prefilled and isEdit becomes 0, so submit calls
 * editBankMessage with its bankCardId instead of loadBankMessage. The presenter reports back
 * through sendVerifyCodeSuccess, sendVerifyCodeFailed, bindSuccess and showError. The loading
 * dialog is shown before each request, and the verification button stays disabled until the
 * request fails or the 60-second countdown, kept in counter and dispose, runs out.
 */
package com.raltadex.distribution.page.addbank

import android.annotation.SuppressLint
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.IDCardValidate
import com.raltadex.distribution.ext.dialogLoading
import com.raltadex.distribution.ext.encryptPhone
import com.raltadex.distribution.ext.showToast
import com.raltadex.distribution.page.money.BankModel
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_bind_bank.*
import kotlinx.coroutines.Dispatchers
import java.util.concurrent.TimeUnit

class AddBankActivity : BaseMvpActivity<AddBankPresenter>() {

    /**
     * Holds the countdown subscription so the tick lambda can cancel itself once counter reaches
     * zero.
     */
    private var dispose: Disposable? = null

    companion object {
        const val KEY_BANK_MESSAGE = "key_bank_message"
    }

    private val dialogLoading: QMUITipDialog by lazy {
        obtainContext().dialogLoading()
    }
    override val presenter: AddBankPresenter by lazy {
        AddBankPresenter(mContext = Dispatchers.Main, view = this)
    }

    override val layoutRes = R.layout.activity_bind_bank

    /**
     * Null when the intent carries no KEY_BANK_MESSAGE extra, which keeps the screen in add mode.
     */
    private val bankModel: BankModel? by lazy {
        intent.getParcelableExtra<BankModel>(KEY_BANK_MESSAGE)
    }

    /**
     * 1 means a new binding and 0 means editing bankModel; only the prefill block below changes
     * it.
     */
    private var isEdit: Int = 1

    override fun initViews(savedInstanceState: Bundle?) {

        // Shows the masked number, and the !! calls throw if userInfo or its mobileNumber is null;
        // the click handlers send the unmasked number from userInfo, not this field's text.
        et_bank_mobile.setText(
            App.app.userInfo!!.mobileNumber!!.encryptPhone()
        )

        et_bank_mobile.isEnabled = false

        bankModel?.let {
            isEdit = 0
            et_bank_name.setText(it.fullName)
            et_bank_card.setText(it.idCard)
            et_bank_code.setText(it.bankCardNumber)
            et_bank_card_name.setText(it.parentBanks)
            et_bank_where.setText(it.bank)
        }

        tv_bank_verification.setOnClickListener {
            val mobile = App.app.userInfo!!.mobileNumber!!
            // Disabled before the request so repeated taps do not send several codes;
            // sendVerifyCodeFailed, showError or the end of the countdown enable it again.
            tv_bank_verification.isEnabled = false
            dialogLoading.show()
            presenter.loadVerification(mobile)
        }

        // Checks run in a fixed order, and the first failing one shows its hint toast and returns,
        // so no request is sent and no dialog is shown.
        tv_bank_enter.setOnClickListener {
            val name = et_bank_name.text.toString()
            val card = et_bank_card.text.toString()
            val code = et_bank_code.text.toString()
            val cardName = et_bank_card_name.text.toString()
            val where = et_bank_where.text.toString()
            val mobile = App.app.userInfo!!.mobileNumber!!
            val verification = et_bank_verification.text.toString()
            if (name.isEmpty()) {
                val string = App.app.getString(R.string.bank_name_hint)
                if (string.isNotEmpty()) {
                    App.app.showToast(string)
                }
                return@setOnClickListener
            }
            if (card.isEmpty()) {
                val string = App.app.getString(R.string.bank_card_hint)
                if (string.isNotEmpty()) {
                    App.app.showToast(string)
                }
                return@setOnClickListener
            }
            // The ID number must also pass IDCardValidate.validateEffective, checked only after it
            // is known to be non-empty.
            if (!IDCardValidate.validateEffective(card)) {
                val string = App.app.getString(R.string.bank_card_hint_success)
                if (string.isNotEmpty()) {
                    App.app.showToast(string)
                }
                return@setOnClickListener
            }
            if (code.isEmpty()) {
                val string = App.app.getString(R.string.bank_code_hint)
                if (string.isNotEmpty()) {
                    App.app.showToast(string)
                }
                return@setOnClickListener
            }

            // Only a minimum length is enforced, so "1234" is rejected and "12345" is accepted.
            if (code.length < 5) {
                val string = App.app.getString(R.string.bank_code_hint_success)
                if (string.isNotEmpty()) {
                    App.app.showToast(string)
                }
                return@setOnClickListener
            }

            if (cardName.isEmpty()) {
                val string = App.app.getString(R.string.bank_card_name_hint)
                if (string.isNotEmpty()) {
                    App.app.showToast(string)
                }
                return@setOnClickListener
            }

            if (where.isEmpty()) {
                val string = App.app.getString(R.string.bank_where_hint)
                if (string.isNotEmpty()) {
                    App.app.showToast(string)
                }
                return@setOnClickListener
            }

            if (verification.isEmpty()) {
                val string = App.app.getString(R.string.edit_code)
                if (string.isNotEmpty()) {
                    App.app.showToast(string)
                }
                return@setOnClickListener
            }

            dialogLoading.show()

            // bankModel!! is reached only when isEdit is 0, which is set only inside bankModel's
            // let block.
            if (isEdit == 1)
                presenter.loadBankMessage(
                    name, card, code, cardName, where, mobile, verification
                )
            else
                presenter.editBankMessage(
                    bankModel!!.bankCardId, name, card, code, cardName, where, mobile, verification
                )
        }

    }

    /**
     * Toasts the success message, then starts a countdown that ticks at once and then every second
     * on the main thread.
     */
    @SuppressLint("CheckResult")
    fun sendVerifyCodeSuccess() {
        var string = App.app.getString(R.string.verifyCode_send_success)
        if (string.isNotEmpty()) {
            App.app.showToast(string)
        }
        //倒计时
        dispose = Observable.interval(0, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val view = tv_bank_verification
                // counter-- is a post-decrement, so the first tick shows 60 and leaves 59. Ticks
                // show 60 down to 1, and the tick that finds 0 ends the countdown.
                if (counter > 0) {
                    view.text = String.format(
                        App.app.getString(R.string.login_nor_verify_code_counting),
                        counter--
                    )
                    if (view.isEnabled) {
                        view.isEnabled = false
                    }
                    view.setTextColor(ContextCompat.getColor(App.app, R.color.gainsboro))
                } else {
                    // Resets the shared counter so the next code request counts down from 60
                    // again.
                    counter = 60
                    view.setText(R.string.login_nor_verify_code_retry)
                    view.setTextColor(ContextCompat.getColor(App.app, R.color.color3872ff))
                    view.isEnabled = true
                    dispose?.dispose()
                }
            }
        // Stopped with the screen when it closes before the countdown ends.
        disposes.add(dispose!!)
    }

    /**
     * Restores the retry state without a countdown, so the user can request a code immediately.
     */
    fun sendVerifyCodeFailed() {
        tv_bank_verification.isEnabled = true
        tv_bank_verification.text = App.app.getString(R.string.login_nor_verify_code_retry)
        tv_bank_verification.setTextColor(ContextCompat.getColor(App.app, R.color.color3872ff))
    }

    /**
     * Shared by every tick and kept between countdowns, with the reset at zero as its only
     * restore.
     */
    private var counter = 60

    /**
     * Called after a successful bind or edit; it closes the screen after the toast.
     */
    fun bindSuccess() {

        val string = App.app.getString(R.string.certificat_success)
        if (string.isNotEmpty()) {
            App.app.showToast(string)
        }
        finish()
    }

    /**
     * Handles a failure of any request, so it re-enables the verification button and drops the
     * loading dialog.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        tv_bank_verification.isEnabled = true
        closeDialog()
    }

    /**
     * Dismisses only when the dialog is showing, so extra calls have no effect.
     */
    fun closeDialog() {
        if (dialogLoading.isShowing)
            dialogLoading.dismiss()
    }
}
