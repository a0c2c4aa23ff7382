/*
 * Decrement handler for the count popup that lowers the count by one, but never below the popup's
 * minCount.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.view.View
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils

class ProductCountMinusClickListener(private val countPop: GroupBuyDetailActivity.ProductCountPop): View.OnClickListener {

    override fun onClick(v: View) {
        var productCount = countPop.productCount - 1
        // With minCount 1 and a count of 1, the new value 0 is too low, so a toast shows and the
        // count stays 1.
        if (productCount < countPop.minCount) {
            val message = App.app.getString(R.string.buy_count_less_than_min_count)
            if (message.isNotEmpty()) CommonUtils.showToast(App.app, message)
            productCount = countPop.minCount
        }
        countPop.productCount = productCount
    }
}
