package com.raltadex.distribution.page.groupbuydetail

import android.view.View

class ProductCountBuyClickListener(private val countPop: GroupBuyDetailActivity.ProductCountPop): View.OnClickListener {

    /**
     * Starts the purchase first, then closes the count popup.
     */
    override fun onClick(v: View) {
        countPop.activity.gotoBuy()
        countPop.dismiss()
    }
}
