/*
 * Finishes a phone sign-up. The caller passes the phone number and validation code in the
 * launching intent, the user types an invite code, and the presenter performs the registration.
 * The confirm button stays enabled only while the invite field has text. On success the activity
 * posts two bus messages, opens the guide screen with the user type, and closes itself.
 */
package com.raltadex.distribution.page.register

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.NetChangedMessage
import com.raltadex.distribution.ext.PhoneLoginMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.page.guide.GuideActivity
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.activity_phone_register.*

class PhoneRegisterActivity : BaseMvpActivity<PhoneRegisterPresenter>() {
    companion object {
        private const val KEY_PHONE = "KEY_PHONE"
        private const val KEY_VALIDATE = "KEY_VALIDATE"
        fun startActivity(context: Context, phone: String, validateCode: String) {
            val intent = Intent(context, PhoneRegisterActivity::class.java)
            intent.putExtra(KEY_PHONE, phone)
            intent.putExtra(KEY_VALIDATE, validateCode)
            context.startActivity(intent)
        }
    }

    override val presenter by lazy {
        PhoneRegisterPresenter(coroutineContext, this)
    }

    override val layoutRes: Int = R.layout.activity_phone_register

    private val phone by lazy { intent.getStringExtra(KEY_PHONE) }
    private val validateCode by lazy { intent.getStringExtra(KEY_VALIDATE) }

    override fun initViews(savedInstanceState: Bundle?) {
        btn_sure.setOnClickListener {
            val code = et_invite_code.text.toString()
            // An empty code shows the invite prompt as a toast and returns without calling the
            // presenter.
            if (code.isEmpty()) {
                val msg = App.app.getString(R.string.edit_invite).toString()
                if (!msg.isNullOrEmpty()) {
                    CommonUtils.showToast(App.app, msg)
                }
                return@setOnClickListener
            }
            presenter.register(phone, validateCode, code)
        }

        // textChanges emits the current text on subscription, so the button starts disabled while
        // the field is empty. The subscription is added to disposes.
        disposes += et_invite_code.textChanges().subscribe {
            btn_sure.isEnabled = it.toString().isNotEmpty()
        }
    }

    // Posts NetChangedMessage with null and then PhoneLoginMessage. The guide screen receives the
    // invitation type as an int under user_type, and finish removes this screen from the back
    // stack.
    fun registerSuccess(data: PhoneRegisterModel) {
        RxBus.post(NetChangedMessage(null))
        RxBus.post(PhoneLoginMessage)
        val bundle = Bundle()
        bundle.putInt("user_type", data.invitationType.serialize())
        val intent = Intent(this, GuideActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }
}
