/*
 * Binds each product into a horizontal item row. It turns diffPrice, divided by 100, into the
 * earning label, shows showMinPrice as given, and loads the product image with a placeholder.
 */
package com.raltadex.distribution.page.storedetail

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.page.tabhome.ProductModel
import java.math.BigDecimal

class HorizontalProductAdapter : BaseQuickAdapter<ProductModel, BaseViewHolder>(R.layout.item_horizontal_product) {
    override fun convert(helper: BaseViewHolder, item: ProductModel) {
        // The stored amount is scaled down by 100, so a diffPrice of 1250 becomes 12.5.
        val diffPrice = BigDecimal(item.diffPrice).divide(BigDecimal(100.0)).toDouble()
        val money = BigDecimal(diffPrice.toString()).setScale(2)
        // Whole amounts drop their decimals and other amounts keep two places. For example, 1200
        // shows "12", while 1250 shows "12.50" because setScale(2) pads the scale.
        val value = if (diffPrice == diffPrice.toInt().toDouble()) {
            BigDecimal.valueOf(diffPrice.toInt().toLong()).toString()
        } else {
            money.toString()
        }
        helper.setText(R.id.tv_earn, String.format(App.app.getString(R.string.earning_price), value))
                .setText(R.id.tv_price, item.showMinPrice)
        GlideApp.with(mContext)
                .load(item.img)
                .placeholder(R.drawable.img_placeholder_158)
                .into(helper.getView<ImageView>(R.id.iv_pic))
    }

}
