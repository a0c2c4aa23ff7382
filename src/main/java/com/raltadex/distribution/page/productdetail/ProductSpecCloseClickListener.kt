/*
 * Dismisses the given ProductSpecPop when the view it listens to is clicked.
 */
package com.raltadex.distribution.page.productdetail

import android.view.View

class ProductSpecCloseClickListener(private val popup: ProductDetailActivity.ProductSpecPop): View.OnClickListener {
    override fun onClick(v: View) {
        popup.dismiss()
    }
}
