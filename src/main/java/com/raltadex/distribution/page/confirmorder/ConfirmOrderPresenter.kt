/*
 * Drives the order confirmation screen. Each method launches a coroutine in this presenter's
 * scope, calls an API, and then either hands the data to the ConfirmOrderActivity view or toasts
 * the response's info text. Loading addresses and querying freight only render or toast. addOrder
 * builds request parameters from the product, count, address, invoice and specs, and on success
 * sends the view to payment. On failure it may also flag a condition error, and it always posts a
 * product-changed message.
 */
package com.raltadex.distribution.page.confirmorder

import com.raltadex.distribution.App
import com.raltadex.distribution.api.addOrderParams
import com.raltadex.distribution.api.orderApi
import com.raltadex.distribution.api.userApi
import com.raltadex.distribution.base.BasePresenter
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.ext.ProductChangedMessage
import com.raltadex.distribution.ext.RxBus
import com.raltadex.distribution.page.invoice.InvoiceModel
import com.raltadex.distribution.page.productdetail.ProductCheckSpecModel
import com.raltadex.distribution.page.productdetail.ProductInfoModel
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.launch

class ConfirmOrderPresenter(mainContext: CoroutineContext, view: ConfirmOrderActivity) : BasePresenter<ConfirmOrderActivity>(mainContext, view) {

    fun loadUserAddress() {
        launch {
            val response = userApi.loadAddress()
            if (response.success) {
                // The !! throws inside the coroutine if a successful response has no data or no
                // list.
                view.renderAddressList(response.data?.list!!)
            } else {
                response.info.toString().let {
                    if (it.isNotEmpty()) CommonUtils.showToast(App.app, it)
                }
            }
        }
    }

    fun addOrder(productModel: ProductInfoModel, productCount: Int, addressId: Long, invoiceModel: InvoiceModel?, isNormal: Boolean, specs: List<ProductCheckSpecModel>?) {
        launch {
            // Order type: 3 for extended-store products, otherwise 1 for normal and 2 for non-normal orders
            val addOrderParams = addOrderParams(
                    productPrice = productModel.buyCountPrice(productCount),
                    productId = productModel.productId,
                    productCount = productCount,
                    addressId = addressId,
                    invoiceModel = invoiceModel,
                    productType = if (productModel.isExtendStoreProduct) 3 else if (isNormal) 1 else 2,
                    specs = specs
            )

            val response = orderApi.addOrder(addOrderParams)
            if (response.success) {
                // gotoPay gets the created order's data, which must be non-null here.
                view.gotoPay(response.data!!)
            } else {
                // Only these codes make the view flag a condition error. The message and toast
                // below run for every failure code.
                when (response.code) {
                    7011, 7016, 7032, 7041, 7002, 7003 -> { view.conditionError() }
                }
                // Posted on each failed order so subscribers can refresh product state.
                RxBus.post(ProductChangedMessage)
                response.info.toString().let {
                    if (it.isNotEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }

    fun queryFreight(province: String, productId: Long, productCount: Int, freightId: Long) {
        launch {
            // The API takes count and freight id before product id, unlike this method's own
            // parameter order.
            val response = orderApi.queryFreight(province, productCount, freightId, productId)
            if (response.success) {
                view.renderFreight(response.data!!)
            } else {
                response.info.toString().let {
                    if (it.isNotEmpty()) {
                        CommonUtils.showToast(App.app, it)
                    }
                }
            }
        }
    }
}
