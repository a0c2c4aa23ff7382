/*
 * Lists the user's addresses and lets them add, edit, delete or set a default one, passing network
 * work to an AddressPresenter built on the main dispatcher. Each onResume shows the loading dialog
 * and asks the presenter for the list. The presenter answers through getAddressSuccess,
 * deleteAddress, defaultSuccess or showError. deletePosition is set by the click handler and read
 * later by defaultSuccess, so the tapped row must still match when the reply arrives.
 */
package com.raltadex.distribution.page.address

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.encryptPhone
import com.raltadex.distribution.page.addaddress.AddAddressActivity
import com.raltadex.distribution.widget.PopupWindowAll
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

import kotlinx.coroutines.Dispatchers

class AddressActivity : BaseMvpActivity<AddressPresenter>() {
    override val presenter: AddressPresenter by lazy {
        AddressPresenter(Dispatchers.Main, this)
    }

    override val layoutRes: Int = R.layout.activity_address
    private val addressAdapter: AddressAdapter by lazy {
        AddressAdapter()
    }
    /**
     * Mode read from the launching intent; it falls back to KEY_ACTION_REQUEST (1) when the caller
     * passes no extra.
     */
    internal val action: Int by lazy {
        intent.getIntExtra(KEY_ACTION, KEY_ACTION_REQUEST)
    }
    /**
     * Row of the last delete or set-default tap; defaultSuccess uses it to pick which row becomes
     * the default.
     */
    internal var deletePosition = 0
    internal val dialogLoading: QMUITipDialog by lazy {
        CommonUtils.dialogLoading(obtainContext())
    }
    /**
     * Inflated once with no parent and given the address-specific text and image;
     * getAddressSuccess installs it as the adapter's empty view.
     */
    private val mEmptyView: View by lazy {
        val views = LayoutInflater.from(obtainContext()).inflate(R.layout.activity_empty, null)
        val empty = views.findViewById<TextView>(R.id.tv_empty)
        empty.text = App.app.getString(R.string.empty_address)
        val iv = views.findViewById<ImageView>(R.id.iv_empty)
        iv.setImageDrawable(ContextCompat.getDrawable(App.app, R.drawable.empty_address)!!)
        views
    }

    override fun initViews(savedInstanceState: Bundle?) {
        val rvAddress = findViewById<RecyclerView>(R.id.rv_address)
        rvAddress.layoutManager = LinearLayoutManager(obtainContext())
        // Receives only the child views registered in AddressAdapter.convert; position indexes
        // addressAdapter.data.
        addressAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.lay_content -> {
                    action
                }
                R.id.tv_delete -> {
                    deletePosition = position
                    deletePop(addressAdapter.data[position].refNo)//删除
                }
                R.id.tv_edit -> {//编辑
                    val bundle = Bundle()
                    // Edit sends the whole model as a Parcelable under "key_address_data", while
                    // the add button opens the same screen with no extras.
                    bundle.putParcelable("key_address_data", addressAdapter.data[position])
                    val editIntent = Intent(this, AddAddressActivity::class.java)
                    editIntent.putExtras(bundle)
                    startActivity(editIntent)

                }
                R.id.iv_default -> {//设置默认地址
                    deletePosition = position
                    // Shown before the request; closeDialog hides it, and showError calls
                    // closeDialog.
                    dialogLoading.show()
                    presenter.defaultAddress(addressAdapter.data[position].refNo)
                }
            }
        }
        rvAddress.adapter = addressAdapter
        findViewById<TextView>(R.id.tv_address_enter).setOnClickListener {//添加地址
            startActivity(Intent(this, AddAddressActivity::class.java))
        }
    }

    /**
     * Reloads on every resume, so coming back from adding or editing refreshes the list without
     * any result handling.
     */
    override fun onResume() {
        super.onResume()
        dialogLoading.show()
        presenter.getAddress()
    }

    fun getAddressSuccess(data: List<UserAddressModel>) {
        // The empty view is set before the data, so an empty list shows mEmptyView instead of a
        // blank list.
        addressAdapter.setEmptyView(mEmptyView)
        addressAdapter.setNewData(data)
    }

    /**
     * After a delete the row is not removed locally; the whole list is fetched again, and the
     * dialog covers that reload.
     */
    fun deleteAddress() {
        dialogLoading.show()
        presenter.getAddress()
        val string = App.app.getString(R.string.delete_success)
        if (string.isNotEmpty()) {
            CommonUtils.showToast(App.app, string)
        }
    }

    fun defaultSuccess() {
        // Clears isDefault on every row, then sets it only on the row at deletePosition. For
        // example, if row 0 was the default and row 2 was tapped, only row 2 ends up true.
        addressAdapter.data.forEach {
            it.isDefault = false
        }
        addressAdapter.data[deletePosition].isDefault = true
        addressAdapter.notifyDataSetChanged()
        val string = App.app.getString(R.string.set_success)
        if (string.isNotEmpty()) {
            CommonUtils.showToast(App.app, string)
        }
    }

    /**
     * Builds a confirmation popup; only its confirm button is wired, and it sends the captured
     * refNo to the presenter and then closes the popup.
     */
    private fun deletePop(id: Long) {
        val popupWindow = PopupWindowAll()
        val customView = popupWindow.popView(obtainContext())
        val mPopWindow = PopupWindowAll().popShow(
            customView, App.app.getString(R.string.please_confrim_delete_address),
            "", true, false
        )
        customView.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dialogLoading.show()
            presenter.deleteAddress(id)
            PopupWindowAll().closePop(mPopWindow)
        }
    }

    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    /**
     * Errors also dismiss the loading dialog, so it does not stay open after a failed request.
     */
    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    class AddressAdapter :
        BaseQuickAdapter<UserAddressModel, BaseViewHolder>(
            R.layout.item_address
        ) {
        /**
         * Registers the four clickable children of each row and masks the phone with encryptPhone.
         * A defaultAddress of 1 shows select_yes; any other value shows select_no.
         */
        override fun convert(helper: BaseViewHolder, item: UserAddressModel) {
            helper
                .addOnClickListener(R.id.lay_content)
                .addOnClickListener(R.id.tv_delete)
                .addOnClickListener(R.id.tv_edit)
                .addOnClickListener(R.id.iv_default)
                .setText(R.id.tV_address_name, item.name)
                .setText(R.id.tV_address_tel, item.phone.encryptPhone())
                .setText(R.id.tV_address_detail, item.info)
            helper.setImageDrawable(
                R.id.iv_default,
                if (item.defaultAddress == 1) ContextCompat.getDrawable(App.app, R.drawable.select_yes)!! else ContextCompat.getDrawable(
                    App.app,
                    R.drawable.select_no
                )!!
            )
        }
    }

    /**
     * KEY_ACTION names the intent extra for the mode, where KEY_ACTION_NORMAL is 0 and
     * KEY_ACTION_REQUEST is 1.
     */
    companion object {
        const val KEY_ACTION = "KEY_ACTION"
        const val KEY_ACTION_NORMAL = 0
        const val KEY_ACTION_REQUEST = 1

        const val KEY_RESULT_DATA = "KEY_RESULT_DATA"

        const val KEY_RESULT_CODE = 12
    }
}
