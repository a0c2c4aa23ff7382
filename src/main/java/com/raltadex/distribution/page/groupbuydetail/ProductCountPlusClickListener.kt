package com.raltadex.distribution.page.groupbuydetail

import android.view.View
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils

class ProductCountPlusClickListener(private val countPop: GroupBuyDetailActivity.ProductCountPop): View.OnClickListener {

    override fun onClick(v: View) {
        // Does nothing while productInfo is null. Above maxNum the count is clamped with a toast.
        // For example, maxNum 10 and count 10 keeps 10.
        countPop.activity.productInfo?.let {
            var productCount = countPop.productCount + 1
            if (it.maxNum < productCount) {
                val message = App.app.getString(R.string.buy_count_less_than_max_count)
                if (message.isNotEmpty()) CommonUtils.showToast(App.app, message)
                productCount = it.maxNum
            }
            countPop.productCount = productCount
        }
    }
}
