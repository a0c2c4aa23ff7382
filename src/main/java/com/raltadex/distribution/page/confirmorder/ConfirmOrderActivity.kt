/*
 * Shows an order confirmation screen for one product, using the product, quantity, optional spec
 * list and optional preselected address passed in the launch intent. Prices arrive in cents and
 * are formatted for display, and the order and pay totals are later replaced by the freight
 * result. addressModel and freightModel start uninitialized, so the pay button only calls the
 * presenter once an address has been rendered and freight has been received for it. The address
 * popup, the add-address screen and the invoice screen report back through renderAddress and
 * onActivityResult. The public renderAddressList, renderFreight, gotoPay and conditionError
 * methods take loaded data, and none of them is called from inside this class.
 */
package com.raltadex.distribution.page.confirmorder

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.base.BaseMvpActivity
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.addaddress.AddAddressActivity
import com.raltadex.distribution.page.invoice.InvoiceActivity
import com.raltadex.distribution.page.invoice.InvoiceModel
import com.raltadex.distribution.page.productdetail.FreightModel
import com.raltadex.distribution.page.productdetail.ProductCheckSpecModel
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.raltadex.distribution.page.productdetail.ProductInfoModel
import com.raltadex.distribution.wxapi.WXPayEntryActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

import java.math.BigDecimal

import razerdp.basepopup.BasePopupWindow

class ConfirmOrderActivity : BaseMvpActivity<ConfirmOrderPresenter>() {

    companion object {
        private const val KEY_PRODUCT_DATA = "KEY_PRODUCT_DATA"
        private const val KEY_PRODUCT_TYPE = "KEY_PRODUCT_TYPE"
        private const val KEY_PRODUCT_COUNT = "KEY_PRODUCT_COUNT"
        private const val KEY_SPEC_DATA = "KEY_SPEC_DATA"
        private const val KEY_ADDRESS_DATA = "KEY_ADDRESS_DATA"

        /**
         * Builds the launch intent. Specs and address are added only when non-null, so on the
         * reading side those extras are simply absent. isNormal later decides whether the screen
         * requires the spec list.
         */
        fun gotoActivity(
            context: Context,
            specs: ArrayList<ProductCheckSpecModel>?,
            product: ProductInfoModel,
            address: UserAddressModel? = null,
            productCount: Int,
            isNormal: Boolean = true
        ) {
            val intent = Intent(context, ConfirmOrderActivity::class.java)
            specs?.let { intent.putParcelableArrayListExtra(KEY_SPEC_DATA, it) }
            intent.putExtra(KEY_PRODUCT_DATA, product)
            intent.putExtra(KEY_PRODUCT_TYPE, isNormal)
            intent.putExtra(KEY_PRODUCT_COUNT, productCount)
            address?.let { intent.putExtra(KEY_ADDRESS_DATA, it) }
            context.startActivity(intent)
        }
    }

    /**
     * Stays uninitialized until renderAddress gets a non-null address. The isInitialized checks in
     * the pay handler, queryFreight and renderAddressList depend on that.
     */
    private lateinit var addressModel: UserAddressModel
    /**
     * Set only by renderFreight. gotoPay reads its totalPrice as the amount handed to payment.
     */
    private lateinit var freightModel: FreightModel

    override val presenter: ConfirmOrderPresenter by lazy { ConfirmOrderPresenter(coroutineContext, this) }
    override val layoutRes = R.layout.activity_confirm
    /**
     * Read lazily from the intent. A missing count gives 0 and a missing type gives the normal
     * product type.
     */
    private val productCount by lazy { intent.getIntExtra(KEY_PRODUCT_COUNT, 0) }
    private val isNormalType by lazy { intent.getBooleanExtra(KEY_PRODUCT_TYPE, true) }
    private val productModel by lazy { intent.getParcelableExtra<ProductInfoModel>(KEY_PRODUCT_DATA) }

    val addressPop by lazy { AddressPop() }
    /**
     * Shared by the popup list, renderAddressList and the add-address result, so a check flag set
     * in one place shows in the others.
     */
    private val addressAdapter by lazy { ProductDetailActivity.AddressAdapter() }
    /**
     * Built lazily as a message dialog builder with a single neutral confirm action that only
     * dismisses.
     */
    private val stockOutDialog by lazy {
        QMUIDialog.MessageDialogBuilder(obtainContext()).apply {
            setMessage(R.string.stock_out_erro_tips)
            addAction(0, R.string.nor_confirm, QMUIDialogAction.ACTION_PROP_NEUTRAL) { dialog, _ -> dialog.dismiss() }
        }
    }
    private var specs: ArrayList<ProductCheckSpecModel>? = null
    /**
     * True only after the invoice screen has returned an invoice, and false again when it returns
     * none.
     */
    private var isOutInvoice = false

    override fun initViews(savedInstanceState: Bundle?) {
        // Passes any current invoice back in so it can be edited. The reply arrives in
        // onActivityResult under InvoiceActivity.RESULT_CODE.
        findViewById<LinearLayout>(R.id.ll_invoice).setOnClickListener {
            val intent = Intent(obtainContext(), InvoiceActivity::class.java)
            intent.putExtra("KEY_TYPE", InvoiceActivity.KEY_TYPE_ORDER)
            invoiceModel?.let {
                intent.putExtra("KEY_INVOICE_DATA", it)
            }
            startActivityForResult(intent, InvoiceActivity.REQUEST_CODE)
        }
        // Only normal products read specs, and the non-null assertion requires the extra to be
        // present then. Names are joined with a full-width semicolon, so two specs show as
        // first；second.
        if (isNormalType) {
            specs = intent.getParcelableArrayListExtra(KEY_SPEC_DATA)
            findViewById<TextView>(R.id.tv_product_spec).text =
                specs!!.joinToString(
                    separator = "；",
                    transform = ProductCheckSpecModel::paramName
                )
        }
        // A preselected address is rendered at once and triggers a freight query. With none, only
        // the empty-address views are shown.
        renderAddress(intent.getParcelableExtra(KEY_ADDRESS_DATA))

        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            if (!::addressModel.isInitialized) {
                App.app.getString(R.string.address_empty).let {
                    if (it.isNotEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
                return@setOnClickListener
            }

            // The address is set but no freight has arrived yet. The handler shows a toast and
            // asks for freight again instead of placing the order.
            if (!::freightModel.isInitialized) {
                App.app.getString(R.string.freight_error).let {
                    if (it.isNotEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
                queryFreight()
                return@setOnClickListener
            }
            presenter.addOrder(
                productModel,
                productCount,
                addressModel.refNo,
                invoiceModel,
                isNormalType,
                specs
            )

        }
        // Addresses load separately from the product rendering, which runs from intent data alone.
        presenter.loadUserAddress()
        renderProduct()
    }

    private fun renderProduct() {
        findViewById<TextView>(R.id.tv_product_name).text =
            productModel.goodsName
        // Prices are in cents; whole amounts are shown without decimals
        findViewById<TextView>(R.id.tv_price).text =
            App.app.getString(R.string.format_price).format(productModel.buyCountPrice(productCount).let {
                // Converts cents to text. 1500 becomes 15.0, which equals its int part 15, so "15"
                // is shown. 1250 becomes 12.5, which is not whole, so setScale(2) gives "12.50".
                // The same conversion is repeated for every price below.
                val intPrice = BigDecimal(it).divide(BigDecimal(100.0)).toDouble().toInt()
                val price = BigDecimal(it).divide(BigDecimal(100.0)).toDouble()
                val bigDecimal = BigDecimal(price.toString()).setScale(2)
                if (price == intPrice.toDouble()) {
                    intPrice.toBigDecimal().toString()
                } else {
                    bigDecimal.toString()
                }
            })
        findViewById<TextView>(R.id.tv_product_count).text =
            App.app.getString(R.string.count).format(productCount)
        if (!productModel.img.isNullOrEmpty()) {
            GlideApp.with(obtainContext()).load(productModel.img)
                .into(findViewById<ImageView>(R.id.img_product))
        }

        // Multiplies the buyCountPrice(productCount) result by productCount and truncates to Long.
        // For example, 1250 and 3 give 3750, shown as "37.50".
        val totalPrice =
            BigDecimal(productModel.buyCountPrice(productCount)).multiply(BigDecimal(productCount)).toLong()
        findViewById<TextView>(R.id.tv_total_price).text =
            App.app.getString(R.string.format_price).format(totalPrice.let {
                val intPrice = BigDecimal(it).divide(BigDecimal(100.0)).toDouble().toInt()
                val price = BigDecimal(it).divide(BigDecimal(100.0)).toDouble()
                val bigDecimal = BigDecimal(price.toString()).setScale(2)
                if (price == intPrice.toDouble()) {
                    intPrice.toBigDecimal().toString()
                } else {
                    bigDecimal.toString()
                }
            })
        // The order and pay totals start as this product total without freight. renderFreight
        // overwrites both with freight.totalPrice.
        findViewById<TextView>(R.id.tv_order_price).text =
            App.app.getString(R.string.format_price).format(totalPrice.let {
                val intPrice = BigDecimal(it).divide(BigDecimal(100.0)).toDouble().toInt()
                val price = BigDecimal(it).divide(BigDecimal(100.0)).toDouble()
                val bigDecimal = BigDecimal(price.toString()).setScale(2)
                if (price == intPrice.toDouble()) {
                    intPrice.toBigDecimal().toString()
                } else {
                    bigDecimal.toString()
                }
            })
        findViewById<TextView>(R.id.tv_pay_total_price).text =
            App.app.getString(R.string.format_price).format(totalPrice.let {
                val intPrice = BigDecimal(it).divide(BigDecimal(100.0)).toDouble().toInt()
                val price = BigDecimal(it).divide(BigDecimal(100.0)).toDouble()
                val bigDecimal = BigDecimal(price.toString()).setScale(2)
                if (price == intPrice.toDouble()) {
                    intPrice.toBigDecimal().toString()
                } else {
                    bigDecimal.toString()
                }
            })
    }

    private fun queryFreight() {
        // Without a current address there is no province to send, so nothing is queried. The pay
        // handler calls this again later.
        if (::addressModel.isInitialized) {
            presenter.queryFreight(
                addressModel.province,
                productModel.productId,
                productCount,
                productModel.freight
            )
        }
    }

    private var invoiceModel: InvoiceModel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Dispatches on resultCode, not requestCode, so the add-address and invoice result codes
        // must stay distinct.
        when (resultCode) {
            // A new address was added
            AddAddressActivity.KEY_RESULT_CODE -> {
                // data must be non-null and carry the new address. The new entry becomes the only
                // checked one and is appended to the shared adapter list. Rendering it then also
                // queries freight.
                addressModel = data!!.getParcelableExtra("key_result_data")

                addressAdapter.data.forEach { a -> a.isCheck = false }
                addressModel.isCheck = true
                addressAdapter.data.add(addressModel)
                addressAdapter.setNewData(addressAdapter.data)
                renderAddress(addressModel)
            }
            // Invoice selection returned
            InvoiceActivity.RESULT_CODE -> {
                // A cancelled or empty reply leaves invoiceModel null. That restores the
                // normal-invoice label and clears isOutInvoice.
                invoiceModel = data?.getParcelableExtra("KEY_INVOICE_DATA")
                isOutInvoice = invoiceModel != null
                findViewById<TextView>(R.id.tv_invoice).text = if (invoiceModel == null) {
                    App.app.getString(R.string.invoice_normal)
                } else {
                    App.app.getString(R.string.invoice_out)
                }
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    internal fun renderAddress(addressModel: UserAddressModel?) {
        // The visibility toggles run in both cases. A null address only shows the empty state and
        // keeps any earlier addressModel.
        findViewById<ImageView>(R.id.img_name).visibility =
            if (addressModel != null) View.VISIBLE else View.INVISIBLE
        findViewById<ImageView>(R.id.imageView4).visibility =
            if (addressModel == null) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.tv_dir_2).visibility =
            if (addressModel != null) View.VISIBLE else View.INVISIBLE
        findViewById<TextView>(R.id.tv_dir).visibility =
            if (addressModel != null) View.INVISIBLE else View.VISIBLE

        if (addressModel == null) return

        this.addressModel = addressModel
        findViewById<TextView>(R.id.tv_name).text = addressModel.name
        findViewById<TextView>(R.id.tv_phone).text = addressModel.phone
        findViewById<TextView>(R.id.tv_address).text = addressModel.info

        // Every address change fetches freight again for its province. Until the reply reaches
        // renderFreight, the previous freightModel, if any, stays in place.
        queryFreight()

        // Closes the popup after a pick made from it, and does nothing when the popup is not
        // showing.
        addressPop.takeIf(BasePopupWindow::isShowing)?.dismiss()
    }

    fun renderAddressList(list: List<UserAddressModel>) {
        // Checks only the entry whose refNo matches the current address. If none matches,
        // indexOfFirst gives -1, getOrNull returns null and every entry stays unchecked.
        list.forEach { a -> a.isCheck = false }
        if (::addressModel.isInitialized) {
            val index = list.indexOfFirst { a -> a.refNo == addressModel.refNo }
            list.getOrNull(index)?.let { a ->
                a.isCheck = true
            }
        }
        addressAdapter.setNewData(list)
        // The address area opens the popup only after the list has been loaded.
        findViewById<ConstraintLayout>(R.id.cl_address).setOnClickListener {
            addressPop.showPopupWindow()
        }
    }

    fun renderFreight(freight: FreightModel) {
        freightModel = freight
        // Freight of zero or less shows the free-freight text. Otherwise the cents are formatted
        // as above, so 800 gives "8".
        findViewById<TextView>(R.id.tv_freight).text = if (freight.freight > 0) {
            App.app.getString(R.string.format_price)
                .format(freight.freight.let {
                    val intPrice = BigDecimal(it).divide(BigDecimal(100.0)).toDouble().toInt()
                    val price = BigDecimal(it).divide(BigDecimal(100.0)).toDouble()
                    val bigDecimal = BigDecimal(price.toString()).setScale(2)
                    if (price == intPrice.toDouble()) {
                        intPrice.toBigDecimal().toString()
                    } else {
                        bigDecimal.toString()
                    }
                })
        } else {
            App.app.getString(R.string.free_freight)
        }
        // Freight's totalPrice replaces the freight-free totals written by renderProduct, so the
        // screen shows the amount gotoPay will send.
        findViewById<TextView>(R.id.tv_order_price).text =
            App.app.getString(R.string.format_price).format(freight.totalPrice.let {
                val intPrice = BigDecimal(it).divide(BigDecimal(100.0)).toDouble().toInt()
                val price = BigDecimal(it).divide(BigDecimal(100.0)).toDouble()
                val bigDecimal = BigDecimal(price.toString()).setScale(2)
                if (price == intPrice.toDouble()) {
                    intPrice.toBigDecimal().toString()
                } else {
                    bigDecimal.toString()
                }
            })
        findViewById<TextView>(R.id.tv_pay_total_price).text =
            App.app.getString(R.string.format_price).format(freight.totalPrice.let {
                val intPrice = BigDecimal(it).divide(BigDecimal(100.0)).toDouble().toInt()
                val price = BigDecimal(it).divide(BigDecimal(100.0)).toDouble()
                val bigDecimal = BigDecimal(price.toString()).setScale(2)
                if (price == intPrice.toDouble()) {
                    intPrice.toBigDecimal().toString()
                } else {
                    bigDecimal.toString()
                }
            })
    }

    /**
     * Hands the order id, order number and freightModel.totalPrice in cents to the payment screen,
     * then finishes so going back skips this confirmation. freightModel must be set by now, and
     * the pay button calls addOrder only after it is.
     */
    fun gotoPay(data: AddOrderResultModel) {
        val extras = Bundle()
        extras.putLong("key_order_id", data.orderId)
        extras.putString("key_order_no", data.orderNo)
        extras.putLong("key_order_money", freightModel.totalPrice)
        extras.putInt(
            "key_activity_type",
            WXPayEntryActivity.KEY_NEW_ORDER
        )
        val intent = Intent(this, WXPayEntryActivity::class.java)
        intent.putExtras(extras)
        startActivity(intent)
        finish()
    }

    /**
     * Disables the pay button and greys it out. Nothing in this class enables it again.
     */
    fun conditionError() {
        findViewById<Button>(R.id.btn_pay).let {
            it.isEnabled = false
            it.setBackgroundResource(R.color.light_gray)
        }
    }


    /**
     * Shows a bottom popup listing the addresses held by the shared addressAdapter. Picking an
     * unchecked entry moves the check to it and calls renderAddress, which stores the address,
     * queries freight and closes the popup. Picking the already checked entry only closes the
     * popup. The add button starts the add-address screen for a result, which onActivityResult
     * appends to the same list.
     */
    inner class AddressPop : BasePopupWindow(obtainContext()) {
        override fun onCreateContentView() =
            createPopupById(R.layout.pop_address).apply {
                setPopupGravity(Gravity.BOTTOM)

                findViewById<RecyclerView>(R.id.rv_address).apply {
                    layoutManager = LinearLayoutManager(obtainContext())

                    // The popup is dismissed before the check flag is tested, so a repeat pick of
                    // the current address still closes it.
                    addressAdapter.setOnItemClickListener { _, _, i ->
                        addressPop.dismiss()
                        addressAdapter.data[i].let { m ->
                            if (m.isCheck) return@setOnItemClickListener

                            addressAdapter.data.forEach { a -> a.isCheck = false }
                            m.isCheck = true
                            addressAdapter.notifyDataSetChanged()
                            renderAddress(m)
                        }
                    }

                    adapter = addressAdapter
                    addItemDecoration(DividerItemDecoration(obtainContext(), RecyclerView.VERTICAL))
                }

                findViewById<ImageView>(R.id.img_dismiss).setOnClickListener { dismiss() }

                findViewById<Button>(R.id.btn_add_address).setOnClickListener {
                    // Started from the outer activity so the result reaches its onActivityResult
                    // rather than the popup.
                    this@ConfirmOrderActivity.startActivityForResult(
                        Intent(
                            obtainContext(), AddAddressActivity::class.java
                        ), AddAddressActivity.ADD_ADDRESS_REQUEST_CODE
                    )
                }
            }

    }

}
