package com.raltadex.distribution.page.productdetail

import android.view.View

class ProductSpecConfirmClickListener(private val popup: ProductDetailActivity.ProductSpecPop): View.OnClickListener {
    override fun onClick(v: View) {
        // The purchase check runs first, while the spec popup is still showing.
        popup.activity.checkBuy()
        popup.dismiss()
    }
}
