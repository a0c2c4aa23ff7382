/*
 * Renders one product entry: the image is loaded through Glide with a placeholder, and the name,
 * display price and earnings text are filled from a StoreProductModel.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.GlideApp
import com.raltadex.distribution.page.allstorelist.StoreProductModel

import kotlinx.android.synthetic.main.item_store_multi_product_view.view.*

import java.math.BigDecimal

/**
 * Description: 展示商品的图片、名称、价格和可赚金额
 *
 */

class StoreMultiProductView : LinearLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        View.inflate(context, R.layout.item_store_multi_product_view, this)
    }

    fun renderProduct(product: StoreProductModel) {
        GlideApp.with(context).load(product.img).placeholder(R.drawable.img_placeholder_158).into(img_product)
        tv_product_name.text = product.productName

        tv_product_price.text = product.showPrice
        // diffPrice is in cents; whole amounts are shown without decimals
        val diffPrice=BigDecimal(product.diffPrice).divide(BigDecimal(100.0)).toDouble()

        // The value fills the earning_price string through String.format; 1200 gives 12.0 and
        // shows as "12", while 1250 gives 12.5 and shows as "12.50".
        tv_product_earn.text =  App.app.getString(R.string.earning_price).format(
            if(diffPrice==diffPrice.toInt().toDouble()) {diffPrice.toInt().toBigDecimal().toString()} else{
                BigDecimal(diffPrice.toString()).setScale(2).toString()
            })
    }
}
