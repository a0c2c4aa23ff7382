/*
 * Partner application screen: on open it shows the loading dialog and asks the presenter for the
 * saved application state, which may fill and lock the form. Submitting checks both fields,
 * converts the estimate to an Int and hands it with the reason to the presenter. The presenter
 * answers through applySuccess, applyTypeSuccess and closeDialog, closing the dialog after each
 * normal response.
 */
package com.raltadex.distribution.page.partner

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.FetchPartnerApplyMessage
import com.raltadex.distribution.ext.RxBus
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers

//申请入口
class PartnerApplyActivity : BaseMvpActivity<PartnerApplyPresenter>() {
    //进度条
    private val dialogLoading: QMUITipDialog by lazy {
        CommonUtils.dialogLoading(obtainContext())
    }
    override val presenter: PartnerApplyPresenter by lazy {
        // The presenter gets Dispatchers.Main as its coroutine context and this activity as the
        // view it calls back.
        PartnerApplyPresenter(Dispatchers.Main, this)
    }
    override val layoutRes: Int = R.layout.activity_partner_apply

    override fun initViews(savedInstanceState: Bundle?) {
        // An empty estimate stops the click before the reason is checked, so only one toast
        // appears per tap.
        findViewById<TextView>(R.id.tv_apply_enter).setOnClickListener {
            val etNumber = findViewById<EditText>(R.id.et_apply_number).text.toString()
            val etReason = findViewById<EditText>(R.id.et_apply_reason).text.toString()
            if (etNumber.isEmpty()) {
                App.app.getString(R.string.hint_edit_number).takeIf {
                    it.isNotEmpty()
                }?.also {
                    CommonUtils.showToast(App.app, it)
                }
                return@setOnClickListener
            }
            if (etReason.isEmpty()) {
                App.app.getString(R.string.hint_edit_apply_reason).takeIf {
                    it.isNotEmpty()
                }?.also {
                    CommonUtils.showToast(App.app, it)
                }
                return@setOnClickListener
            }
            dialogLoading.show()
            // BigDecimal accepts decimal input and truncates it: "3.9" sends 3, and text
            // BigDecimal cannot parse sends 0.
            presenter.loadApplyPartner(try {
                BigDecimal(etNumber).toInt()
            } catch (e: Exception) {
                0
            }, etReason)
        }
        // The state lookup starts at once; its result decides whether the form stays editable.
        dialogLoading.show()
        presenter.applyType()
    }

    //申请成功
    fun applySuccess() {
        // Locks the form and shows the review panel, the same look as state 0 in applyTypeSuccess.
        findViewById<EditText>(R.id.et_apply_number).isEnabled = false
        findViewById<EditText>(R.id.et_apply_reason).isEnabled = false
        findViewById<LinearLayout>(R.id.lay_review).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_apply_enter).visibility = View.GONE
        RxBus.post(FetchPartnerApplyMessage)
        App.app.getString(R.string.certificat_success).takeIf {
            it.isNotEmpty()
        }?.also {
            CommonUtils.showToast(App.app, it)
        }
    }

    //审核状态
    fun applyTypeSuccess(data: ApplyModel) {
        // States 0, 1 and 2 all lock the form with the saved values; 0 adds the review panel, 1
        // the failure panel with its reason, 2 nothing more; null or other values leave the form
        // editable.
        when (data.applyState) {
            0 -> {
                mergeAll(data)
                findViewById<LinearLayout>(R.id.lay_review).visibility = View.VISIBLE

            }
            1 -> {
                mergeAll(data)
                findViewById<LinearLayout>(R.id.lay_failure).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_failure_season).text = String.format(App.app.getString(R.string.partner_failure), data.failure)
            }
            2 -> {
                mergeAll(data)
            }
            else -> {}
        }
    }

    //合并赋值
    private fun mergeAll(data: ApplyModel) {
        // Disabling both fields and hiding the submit button keeps a saved application from being
        // sent again.
        findViewById<EditText>(R.id.et_apply_number).isEnabled = false
        findViewById<EditText>(R.id.et_apply_number).setText(data.estimateDevelo.toString())
        findViewById<EditText>(R.id.et_apply_reason).isEnabled = false
        findViewById<EditText>(R.id.et_apply_reason).setText(data.applyReason)
        findViewById<TextView>(R.id.tv_apply_enter).visibility = View.GONE
    }

    override fun showError(error: Throwable) {
        super.showError(error)
        // Makes the submit button clickable again so the user can retry after an error.
        findViewById<TextView>(R.id.tv_apply_enter).isEnabled = true
        closeDialog()
    }

    //关闭进度条
    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

}
