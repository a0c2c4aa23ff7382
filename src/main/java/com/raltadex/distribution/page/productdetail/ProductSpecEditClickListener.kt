package com.raltadex.distribution.page.productdetail

import android.view.View

class ProductSpecEditClickListener(private val popup: ProductDetailActivity.ProductSpecPop): View.OnClickListener {
    override fun onClick(v: View) {
        // Opens the activity's editor popup for typing a quantity.
        popup.activity.editPop.showPopupWindow()
    }
}
