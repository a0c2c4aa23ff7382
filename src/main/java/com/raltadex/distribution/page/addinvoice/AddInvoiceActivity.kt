/*
 * Form for creating or, when the launching intent carries an InvoiceModel under KEY_INVOICE_DATA,
 * editing an invoice, in which case the fields are prefilled. A radio group keeps invoiceType in
 * step with the selection. The submit button checks the two required fields and passes the values
 * to AddInvoicePresenter, which calls upSuccess when the server accepts them.
 */
package com.raltadex.distribution.page.addinvoice

import android.os.Bundle
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.invoice.InvoiceModel
import com.raltadex.distribution.widget.HeaderView
import kotlinx.coroutines.Dispatchers

/**
 * 新增发票
 */
class AddInvoiceActivity : BaseMvpActivity<AddInvoicePresenter>(){
    override val layoutRes: Int
        get() = R.layout.activity_add_invoice

    /**
     * Built lazily with the main dispatcher, so the presenter's coroutines run on the UI thread
     * and can call back into the views directly.
     */
    override val presenter by lazy { AddInvoicePresenter(Dispatchers.Main, this) }

    private var isEdit = 1;//1不是编辑，0编辑

    /**
     * Value sent as upType: 0 matches rb_yes and 1 matches rb_no, both when prefilling and when
     * the user changes the selection.
     */
    private var invoiceType = 0

    companion object {
        /**[发票]*/
        const val KEY_INVOICE_DATA = "key_invoice_data"
    }

    /**
     * Null when no invoice was passed in; a non-null value is what switches the screen into edit
     * mode.
     */
    private val invoiceModel: InvoiceModel? by lazy {
        intent.getParcelableExtra<InvoiceModel>(KEY_INVOICE_DATA)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        invoiceModel?.let {
            isEdit = 0;
            this.findViewById<HeaderView>(R.id.hv_head)
                .title = App.app.getString(R.string.edit_invoice);
            invoiceType = it.upType
            if (it.upType == 0) {
                this.findViewById<RadioGroup>(R.id.rg_all).check(R.id.rb_yes)
            } else {
                this.findViewById<RadioGroup>(R.id.rg_all).check(R.id.rb_no)
            }
            this.findViewById<EditText>(R.id.et_invoice_head).setText(it.rise)
            this.findViewById<EditText>(R.id.et_invoice_code).setText(it.dutyParagraph)
            this.findViewById<EditText>(R.id.et_invoice_note).setText(it.remarks)
        }

        this.findViewById<TextView>(R.id.tv_invoice_add).setOnClickListener {
            val invoiceHead = this.findViewById<EditText>(R.id.et_invoice_head).text.toString()
            val invoiceCode = this.findViewById<EditText>(R.id.et_invoice_code).text.toString()
            val invoiceNote = this.findViewById<EditText>(R.id.et_invoice_note).text.toString()

            // The note field may be left empty; only the head and code fields block submission,
            // each showing its own toast and returning early.
            if (invoiceHead.isEmpty()) {
                App.app.getString(R.string.edit_invoice_head).let {
                    if (!it.isNullOrEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
                return@setOnClickListener
            }
            if (invoiceCode.isEmpty()) {
                App.app.getString(R.string.edit_invoice_code).let {
                    if (!it.isNullOrEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
                return@setOnClickListener
            }
            // isEdit is set to 0 only inside the invoiceModel let block, so the !! in the edit
            // branch cannot meet null.
            if (isEdit == 1) {
                presenter.addInvoice(invoiceType,invoiceHead,invoiceCode,invoiceNote)
            } else {
                presenter.editInvoice(invoiceModel!!.id,invoiceType,invoiceHead,invoiceCode,invoiceNote)
            }

        }
        this.findViewById<RadioGroup>(R.id.rg_all)
            .setOnCheckedChangeListener { rg, rbId ->
                when (rbId) {
                    R.id.rb_yes -> {
                        invoiceType = 0;
                    }
                    R.id.rb_no -> {
                        invoiceType = 1;
                    }
                }
            }
    }

    /**
     * Called by the presenter after a successful add or edit; the toast uses the application
     * context, so it still shows after finish().
     */
    fun upSuccess() {
        finish()
        App.app.getString(R.string.certificat_success).let {
            if (!it.isNullOrEmpty()) {
                CommonUtils.showToast(App.app, it)
            }
        }
    }
}
