package com.raltadex.distribution.page.productdetail

import android.view.View
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils

class ProductSpecPlusClickListener(private val popup: ProductDetailActivity.ProductSpecPop) : View.OnClickListener {
    override fun onClick(v: View) {
        // Without product info there is no stock limit, so the tap is ignored.
        val productInfo = popup.activity.productInfo ?: return
        var productCount = popup.productCount
        productCount += 1
        // Clamps at stockNum with a toast; with stock 10, a count of 10 stays 10.
        if (productInfo.stockNum < productCount) {
            val tips = App.app.getString(R.string.more_than_stock_num_tips)
            if (tips.isNotEmpty()) {
                CommonUtils.showToast(App.app, tips)
            }
            productCount = productInfo.stockNum
        }
        popup.productCount = productCount
    }
}
