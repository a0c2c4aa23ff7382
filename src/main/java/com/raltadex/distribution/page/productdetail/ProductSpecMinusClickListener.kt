package com.raltadex.distribution.page.productdetail

import android.view.View
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils

class ProductSpecMinusClickListener(private val popup: ProductDetailActivity.ProductSpecPop): View.OnClickListener {
    override fun onClick(v: View) {
        var productCount = popup.productCount
        productCount -= 1
        // Clamps at minCount with a toast; with minCount 5, a count of 5 stays 5. No toast if the
        // tip text is empty.
        if (productCount < popup.minCount) {
            val tips = App.app.getString(R.string.buy_count_less_than_min_count)
            if (tips.isNotEmpty()) {
                CommonUtils.showToast(App.app, tips)
            }
            productCount = popup.minCount
        }
        popup.productCount = productCount
    }
}
