/*
 * Lists the saved invoices and, when opened for an order, lets one be picked and handed back to
 * the caller. On each resume it shows a loading dialog and asks the presenter for invoices, and
 * the results come back through getInvoiceSuccess, deleteSuccess or showError. A tap on a row's
 * check area or delete button stores that row's index in deletePosition. Both the confirm button
 * and deleteSuccess read that index, so it must match the adapter's current list. The bottom
 * button either returns the checked invoice with RESULT_CODE or opens the add-invoice screen.
 */
package com.raltadex.distribution.page.invoice

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.dialogLoading
import com.raltadex.distribution.ext.showToast
import com.raltadex.distribution.page.addinvoice.AddInvoiceActivity
import com.raltadex.distribution.widget.PopupWindowAll
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.android.synthetic.main.activity_invoice.*
import kotlinx.coroutines.Dispatchers

class InvoiceActivity : BaseMvpActivity<InvoicePresenter>() {
    companion object {
        const val REQUEST_CODE = 12333
        const val RESULT_CODE = 12222
        const val KEY_TYPE = "KEY_TYPE"
        const val KEY_TYPE_USER = 0
        const val KEY_TYPE_ORDER = 1
        const val KEY_INVOICE_DATA = "KEY_INVOICE_DATA"
    }

    // Index of the selected invoice, or of the one about to be deleted
    private var deletePosition = 0

    /**
     * Set to 1 only in order mode with a non-empty list. Only then does the bottom button return a
     * selection; otherwise it opens the add screen.
     */
    private var isHave = 0

    /**
     * Falls back to KEY_TYPE_USER when the caller passes no type.
     */
    private val type: Int by lazy { intent.getIntExtra(KEY_TYPE, KEY_TYPE_USER) }

    /**
     * Invoice the caller had chosen earlier. When it is null or matches no row, getInvoiceSuccess
     * checks the first row instead.
     */
    private val invoiceModel: InvoiceModel? by lazy {
        intent.getParcelableExtra<InvoiceModel?>(
            KEY_INVOICE_DATA
        )
    }

    private val dialogLoading: QMUITipDialog by lazy { obtainContext().dialogLoading() }

    override val layoutRes: Int = R.layout.activity_invoice

    private val invoiceAdapter: InvoiceAdapter by lazy { InvoiceAdapter() }

    /**
     * Inflated without a parent and handed to the adapter, which shows it whenever the list is
     * empty.
     */
    private val mEmptyView: View by lazy {
        LayoutInflater.from(obtainContext())
            .inflate(R.layout.activity_empty, null).apply {
                findViewById<TextView>(R.id.tv_empty).text =
                    App.app.getString(R.string.empty_invoice)
                findViewById<ImageView>(R.id.iv_empty).setImageDrawable(
                    ContextCompat.getDrawable(
                        App.app,
                        R.drawable.empty_supplier
                    )!!
                )
            }
    }

    override val presenter: InvoicePresenter by lazy {
        InvoicePresenter(Dispatchers.Main, this)
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // In order mode the button reads as confirm from the start, before the list has loaded.
        if (type == KEY_TYPE_ORDER) {
            tv_invoice_enter.text = App.app.getString(R.string.nor_confirm)
        }
        tv_invoice_enter.setOnClickListener {
            if (type == KEY_TYPE_ORDER && isHave == 1) {
                val intent = Intent()
                // Sends back the row at deletePosition. In order mode that index was set by
                // getInvoiceSuccess or by a check tap, and isHave == 1 guarantees the list is not
                // empty.
                intent.putExtra(KEY_INVOICE_DATA, invoiceAdapter.data[deletePosition])
                setResult(RESULT_CODE, intent)
                finish()
            } else {
                startActivity(Intent(this, AddInvoiceActivity::class.java))
            }
        }
        rv_invoice.run {
            layoutManager = LinearLayoutManager(obtainContext())
            invoiceAdapter.let {
                it.onItemChildClickListener =
                    BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
                        when (view.id) {
                            R.id.lay_check -> {
                                deletePosition = position
                                // Clears every check before marking the tapped row, so only one
                                // row is ever checked. For example, tapping row 2 after row 0
                                // leaves only row 2 checked.
                                adapter.data.forEach {
                                    if (it is InvoiceModel) {
                                        it.check = false
                                    }
                                }
                                invoiceAdapter.data[position].check = true
                                adapter.notifyDataSetChanged()
                            }
                            R.id.tv_delete -> {
                                // Saved so deleteSuccess knows which row to drop once the
                                // presenter reports success.
                                deletePosition = position
                                deletePop(invoiceAdapter.data[position].id)
                            }
                        }
                    }
                adapter = it

            }
        }


    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so an invoice added in AddInvoiceActivity appears on return.
        dialogLoading.show()
        presenter.getInvoice()
    }

    fun deleteSuccess() {
        // Deleting can drop the list below the cap that hid the add button; it is shown again then.
        invoiceAdapter.remove(deletePosition)
        if (invoiceAdapter.data.size < 5) {
            tv_invoice_enter.visibility = View.VISIBLE
        }
        val message = App.app.getString(R.string.delete_success)
        if (message.isNotEmpty()) {
            App.app.showToast(message)
        }
    }

    fun getInvoiceSuccess(list: List<InvoiceModel>) {
        if (list.isNotEmpty() && type == KEY_TYPE_ORDER) {
            if (invoiceModel != null) {
                // Checks the invoice whose id matches the one passed in; with no match, the first
                // row is checked below, as when none is passed in.
                list.forEachIndexed { index, it ->
                    if (it.id == invoiceModel?.id) {
                        it.check = true
                        deletePosition = index
                    }
                }

            }
            // Worked case: with no passed-in invoice, or no id match, row 0 is checked and
            // deletePosition becomes 0.
            if (list.none { it.check }) {
                list[0].check = true
                deletePosition = 0
            }
            // The adapter uses edit to show the check area and hide the delete button, so order
            // mode allows picking but not deleting.
            list.forEach {
                it.edit = true
            }
            isHave = 1
            tv_invoice_enter.text = App.app.getString(R.string.nor_confirm)
        } else {
            isHave = 0
            tv_invoice_enter.text = App.app.getString(R.string.add_invoice)
            // With five or more invoices the add button is hidden. For example, a list of 5 rows
            // sets it to GONE.
            if (list.isNotEmpty() && list.size >= 5) {
                tv_invoice_enter.visibility = View.GONE
            }
        }
        invoiceAdapter.run {
            // The empty view is set before the data, so an empty list shows it straight away.
            setEmptyView(mEmptyView)
            setNewData(list)
        }
    }

    /**
     * Builds a confirmation popup. Only its confirm button starts the delete, using the id
     * captured from the tapped row.
     */
    private fun deletePop(id: Long) {
        val view = PopupWindowAll().popView(obtainContext())
        val window =
            PopupWindowAll().popShow(
                view,
                App.app.getString(R.string.please_confrim_delete_invoice),
                "",
                isShowCancel = true,
                isTitle = false
            )
        view.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            // The dialog stays up until closeDialog runs, whether the presenter reports success or
            // an error.
            dialogLoading.show()
            presenter.deleteInvoice(id)
            PopupWindowAll().closePop(window)
        }
    }

    override fun showError(error: Throwable) {
        super.showError(error)
        // Hides the loading dialog after the base error handling, so a failed load or delete does
        // not leave it showing.
        closeDialog()
    }

    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    /**
     * Binds each invoice to a row. An upType of 0 is labelled special and any other value
     * ordinary. The check icon follows item.check, and the check area and delete button all report
     * taps to the activity's child-click listener.
     */
    class InvoiceAdapter : BaseQuickAdapter<InvoiceModel, BaseViewHolder>(R.layout.item_invoice) {
        override fun convert(helper: BaseViewHolder, item: InvoiceModel) {
            helper.addOnClickListener(R.id.tv_delete)
                .addOnClickListener(R.id.iv_check)
                .addOnClickListener(R.id.lay_check)
                .setText(
                    R.id.tv_invoice_type,
                    if (item.upType == 0) R.string.invoice_special else R.string.invoice_ordinary
                )
                .setText(R.id.tv_invoice_head, item.rise)
                .setText(R.id.tv_invoice_code, item.dutyParagraph)
                .setText(R.id.tv_invoice_note, item.remarks)
                .setImageDrawable(R.id.iv_check, when (item.check) {
                    true -> {
                        ContextCompat.getDrawable(App.app, R.drawable.card_yes)!!
                    }
                    else -> {
                        ContextCompat.getDrawable(App.app, R.drawable.card_no)!!
                    }
                })
                .setGone(R.id.lay_check, item.edit)
                .setGone(R.id.tv_delete, !item.edit)
        }

    }
}
