/*
 * Screen that gathers a contact name, phone number, region and detailed address, checks them, and
 * sends them to AddAddressPresenter as either a new address or an edit, depending on whether a
 * UserAddressModel arrived under KEY_ADDRESS_DATA. The region is chosen level by level through
 * AddressPop: tapping lay_address asks the presenter for provinces, renderAreas shows the popup,
 * each pick requests the next level, and confirmAddress stores the three chosen AreaModels.
 * addressSuccess can instead build a three-level OptionsPickerView from a nested province list.
 * loadSuccess returns the saved model to the caller and finishes, while showError and closeDialog
 * dismiss the loading dialog.
 */
package com.raltadex.distribution.page.addaddress

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils.checkPhone
import com.raltadex.distribution.ext.CommonUtils.dialogLoading
import com.raltadex.distribution.ext.CommonUtils.showToast
import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.set.AddressType
import com.raltadex.distribution.page.set.AreaModel
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import kotlinx.android.synthetic.main.activity_add_address.*
import kotlinx.coroutines.Dispatchers

/**
 * 添加地址
 */
class AddAddressActivity : BaseMvpActivity<AddAddressPresenter>() {

    companion object {
        const val KEY_ADDRESS_DATA = "key_address_data"
        const val KEY_RESULT_DATA = "key_result_data"
        /**
         * Passed to setResult in place of RESULT_OK, so the calling screen must compare its result
         * code against this value.
         */
        const val KEY_RESULT_CODE = 10009
        const val ADD_ADDRESS_REQUEST_CODE = 100
    }

    /**
     * Created lazily on first use; closeDialog checks isShowing before dismissing.
     */
    private val dialogLoading: QMUITipDialog by lazy {
        dialogLoading(obtainContext())
    }

    override val presenter: AddAddressPresenter by lazy { AddAddressPresenter(Dispatchers.Main, this) }

    override val layoutRes = R.layout.activity_add_address

    /**
     * 1 or 0, sent as the last UserAddressModel argument; it starts at 1 for a new address until
     * the radio group changes it.
     */
    private var isDefault = 1

    // 编辑地址时传递过来
    private val addressModel by lazy { intent.getParcelableExtra<UserAddressModel>(KEY_ADDRESS_DATA) }
    /**
     * Set to 1 only when an address was passed in; it chooses loadEditAddress over loadAddAddress,
     * and refNo stays 0 for a new address.
     */
    private var isEdit = 0
    private var refNo: Long = 0

    private val addressPop by lazy { AddressPop(obtainContext()) }
    lateinit var addressPicker: OptionsPickerView<AreaModel>

    // 选择的地址
    private var checkProvince: AreaModel? = null
    private var checkCity: AreaModel? = null
    private var checkArea: AreaModel? = null

    @SuppressLint("SetTextI18n")
    override fun initViews(savedInstanceState: Bundle?) {
        addressPop.addressSelectListener = object : AddressPop.AddressSelectListener {
            override fun confirmAddress(province: AreaModel, city: AreaModel, area: AreaModel) {
                checkProvince = province
                checkCity = city
                checkArea = area
                renderArea()
            }

            // A province pick requests its cities and a city pick requests its areas, keyed by the
            // picked code; an area pick returns early because it is the last level.
            override fun onSelected(type: AddressType, code: Long) {
                presenter.getAreas(
                    when (type) {
                        AddressType.PROVINCE -> AddressType.CITY
                        AddressType.AREA -> return
                        else -> AddressType.AREA
                    }, code
                )
            }
        }

        // Prefills every field from the address being edited.
        addressModel?.let {
            // 地址编辑
            isEdit = 1
            refNo = it.refNo
            hv_head.title = App.app.getString(R.string.edit_address)
            et_address_name.setText(it.name)
            et_address_mobile.setText(it.phone)
            tv_address.text = "${it.province} ${it.city} ${it.county}"
            et_address.setText(it.detailAddress)
            if (it.isDefault) {
                rg_all.check(R.id.rb_yes)
                isDefault = 1
            } else {
                rg_all.check(R.id.rb_no)
                isDefault = 0
            }
        }
        // Registered after the prefill, so the check calls above do not reach it; that is why they
        // also set isDefault themselves.
        rg_all.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb_no) {
                isDefault = 0
            } else if (checkedId == R.id.rb_yes) {
                isDefault = 1
            }
        }
        // Checks run in order and stop at the first failure, showing its hint as a toast only when
        // the string resource is non-empty, before any dialog or request.
        tv_add_address_enter.setOnClickListener {
            val name = et_address_name.text.toString()
            val phone = et_address_mobile.text.toString()
            val address = tv_address.text.toString()
            val detailAddress = et_address.text.toString()
            if (name.isEmpty()) {
                if (App.app.getString(R.string.hint_address_name).isNotEmpty()) {
                    showToast(App.app, App.app.getString(R.string.hint_address_name))
                }
                return@setOnClickListener
            }
            if (phone.isEmpty()) {
                if (App.app.getString(R.string.edit_mobile).isNotEmpty()) {
                    showToast(App.app, App.app.getString(R.string.edit_mobile))
                }
                return@setOnClickListener
            }
            if (!checkPhone(phone)) {
                if (App.app.getString(R.string.phone_verify_failed).isNotEmpty()) {
                    showToast(App.app, App.app.getString(R.string.phone_verify_failed))
                }
                return@setOnClickListener
            }
            Log.e("=======", "========" + address)
            // A label equal to the please_choose string counts as no region chosen.
            if (address.isEmpty() || address == App.app.getString(R.string.please_choose)) {
                if (App.app.getString(R.string.please_choose_address).isNotEmpty()) {
                    showToast(App.app, App.app.getString(R.string.please_choose_address))
                }
                return@setOnClickListener
            }
            // The detailed address needs at least 5 characters; for example "Rm 4" (4 characters)
            // is rejected.
            if (detailAddress.length < 5) {
                if (App.app.getString(R.string.edit_address_hint).isNotEmpty()) {
                    showToast(App.app, App.app.getString(R.string.edit_address_hint))
                }
                return@setOnClickListener
            }
            // When editing without reopening the picker, the original province, city and county
            // names are kept because the check fields are still null.
            val data =
                UserAddressModel(
                    name,
                    phone,
                    checkProvince?.dataName ?: addressModel?.province.orEmpty(),
                    checkCity?.dataName ?: addressModel?.city.orEmpty(),
                    checkArea?.dataName ?: addressModel?.county.orEmpty(), "", detailAddress, refNo, isDefault
                )
            // Shown before the request; closeDialog, showError or addressSuccess dismiss it.
            dialogLoading.show()
            if (isEdit == 1) {
                presenter.loadEditAddress(data)
            } else {
                presenter.loadAddAddress(data)
            }
        }
        lay_address.setOnClickListener {
            presenter.getAreas(AddressType.PROVINCE, null)
        }
    }

    /**
     * Builds the picker only on the first call; later calls only dismiss the loading dialog.
     * options1Items[i] holds province i's cities and options2Items[i][j] holds the areas of city j
     * in that province, both read from grandsonList, with null lists treated as empty.
     */
    fun addressSuccess(data: MutableList<AreaModel>) {
        dialogLoading.dismiss()
        if (!::addressPicker.isInitialized) {
            val options1Items = ArrayList<List<AreaModel>>()
            val options2Items = ArrayList<List<List<AreaModel>>>()
            for (parent in data) {
                val item: List<AreaModel> = parent.grandsonList.orEmpty().toMutableList()
                options1Items.add(item)
                // 该省份下各城市的地区列表
                val areaList = ArrayList<List<AreaModel>>()
                parent.grandsonList.orEmpty().forEach {
                    areaList.add(it.grandsonList.orEmpty().toMutableList())
                }
                options2Items.add(areaList)
            }
            // Each level is looked up separately inside try, so an index outside its list gives
            // null for that level instead of throwing.
            addressPicker = OptionsPickerBuilder(obtainContext(), OnOptionsSelectListener { options1, options2, options3, _ ->
                checkProvince = try {
                    data[options1]
                } catch (e: Exception) {
                    null
                }

                checkCity = try {
                    options1Items[options1][options2]
                } catch (e: Exception) {
                    null
                }

                checkArea = try {
                    options2Items[options1][options2][options3]
                } catch (e: Exception) {
                    null
                }
                renderArea()
            }).setSubmitColor(ContextCompat.getColor(App.app, R.color.colorFF6700))
                .setCancelColor(ContextCompat.getColor(App.app, R.color.color666))
                .setDecorView(window.decorView.findViewById(android.R.id.content))
                .build<AreaModel>()
            addressPicker.setPicker(data, options1Items, options2Items)
        }
    }

    /**
     * Joins the three names with single spaces, the same layout the edit prefill uses.
     */
    private fun renderArea() {
        tv_address.text = "${checkProvince?.dataName} ${checkCity?.dataName} ${checkArea?.dataName}"
    }


    /**
     * The result is set before finish so the caller receives it; the toast uses the application
     * context.
     */
    fun loadSuccess(addressModel: UserAddressModel) {
        val result = Intent()
        result.putExtra(KEY_RESULT_DATA, addressModel)
        setResult(KEY_RESULT_CODE, result)
        finish()
        if (App.app.getString(R.string.certificat_success).isNotEmpty()) {
            showToast(App.app, App.app.getString(R.string.certificat_success))
        }
    }


    /**
     * 关闭键盘事件
     */
    private fun hideInput() {
        // peekDecorView does not create a decor view, so when none exists yet the keyboard call is
        // skipped.
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val decorView = window.peekDecorView()
        if (decorView != null) {
            imm.hideSoftInputFromWindow(decorView.windowToken, 0)
        }
    }

    override fun showError(error: Throwable) {
        super.showError(error)
        closeDialog()
    }

    fun closeDialog() {
        if (dialogLoading.isShowing) {
            dialogLoading.dismiss()
        }
    }

    /**
     * A null or empty list leaves the popup closed; otherwise the keyboard is hidden first and
     * then the popup is filled and shown.
     */
    fun renderAreas(data: List<AreaModel>?) {
        if (!data.isNullOrEmpty()) {
            addressPop.renderData(data)
            hideInput()
            addressPop.showPopupWindow()
        }
    }


}
