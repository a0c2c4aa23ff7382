/*
 * Binds store rows in a list with several layouts, choosing the layout from each MultiStoreModel's
 * type. Every row gets the store name, profile and circular logo. The type then decides whether
 * three products, one product with its earnings, or nothing more is shown. The scaled extension
 * turns the earnings amount into text.
 */
package com.raltadex.distribution.page.allstorelist

import android.widget.ImageView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.widget.StoreMultiProductView
import java.math.BigDecimal

class StoreAdapter(data:MutableList<MultiStoreModel>):BaseMultiItemQuickAdapter<MultiStoreModel,BaseViewHolder>(data) {
    init {
        // Each type constant gets its own row layout, so the type set on a model decides which
        // view ids convert can find.
        addItemType(MultiStoreModel.MULTI_PRODUCT_STORE,R.layout.item_multi_product_store)
        addItemType(MultiStoreModel.SINGLE_PRODUCT_STORE,R.layout.item_single_product_store)
        addItemType(MultiStoreModel.EMPTY_PRODUCT_STORE,R.layout.item_empty_product_store)
    }
    override fun convert(helper: BaseViewHolder, item: MultiStoreModel?) {
        item?.apply {
            helper.setText(R.id.tv_store_name,store.storeName)
                    .setText(R.id.tv_desc,store.companyProfile)
            GlideApp.with(mContext).load(store.companyLogo).circleCrop()
                    .placeholder(R.drawable.img_placeholder_158).into(helper.getView<ImageView>(R.id.iv_logo))
            when(helper.itemViewType) {
                MultiStoreModel.MULTI_PRODUCT_STORE -> {
                    // The three product views are bound and get click listeners only when the
                    // store has at least three products; with fewer, this branch leaves them
                    // untouched.
                    if(store.products.isNotEmpty() && store.products.size >=3) {
                        helper.addOnClickListener(R.id.smpv_1)
                              .addOnClickListener(R.id.smpv_2)
                              .addOnClickListener(R.id.smpv_3)
                        // Products are shown in list order, and any past the third are not shown.
                        helper.getView<StoreMultiProductView>(R.id.smpv_1).renderProduct(store.products[0])
                        helper.getView<StoreMultiProductView>(R.id.smpv_2).renderProduct(store.products[1])
                        helper.getView<StoreMultiProductView>(R.id.smpv_3).renderProduct(store.products[2])
                    }
                }
                MultiStoreModel.SINGLE_PRODUCT_STORE -> {
                    if(store.products.isNotEmpty())  {
                        // Only the first product is shown; taps on the cl_product view are
                        // reported through the adapter's child click listener.
                        val model = store.products[0]
                        // Earnings are diffPrice divided by 100, then scaled: 1250 gives 12.5,
                        // shown as "12.50"; 1200 gives "12".
                        helper.setText(R.id.tv_name,model.productName)
                                .setText(R.id.tv_price,model.showPrice)
                                .setText(R.id.tv_earn,String.format(App.app.getString(R.string.earning_price),BigDecimal(model.diffPrice).divide(BigDecimal(100.0)).toDouble().scaled()))
                                .addOnClickListener(R.id.cl_product)
                        GlideApp.with(mContext).load(model.img).placeholder(R.drawable.img_placeholder_158).into(helper.getView<ImageView>(R.id.iv_product))
                    }
                }
            }
        }
    }


}

// Formats a price, dropping the decimals when it is a whole number.
fun Double.scaled() : String {
    // toInt truncates toward zero and clamps to the Int range, so a value beyond it, such as 3e9,
    // never equals its Int and takes the two-decimal branch.
    val intPrice = this.toInt()
    // Going through toString keeps the short decimal text, so 12.5 becomes 12.50 rather than the
    // double's binary expansion. setScale(2) has no rounding mode, so a value needing more than
    // two decimals, such as 12.345, throws ArithmeticException.
    val bigDecimal = BigDecimal(this.toString()).setScale(2)
    // A whole value drops its fraction: 12.0 gives "12", while 12.5 gives "12.50".
    return if(this == intPrice.toDouble()) intPrice.toBigDecimal().toString() else bigDecimal.toString()
}
