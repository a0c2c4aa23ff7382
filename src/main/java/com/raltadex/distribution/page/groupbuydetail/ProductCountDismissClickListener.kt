/*
 * Click handler that dismisses the given product count popup.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.view.View

class ProductCountDismissClickListener(private val countPop: GroupBuyDetailActivity.ProductCountPop): View.OnClickListener {
    override fun onClick(v: View) {
        countPop.dismiss()
    }
}
