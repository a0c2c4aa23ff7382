package com.raltadex.distribution.page.groupbuydetail

import android.view.View

class ProductCountEditClickListener(private val countPop: GroupBuyDetailActivity.ProductCountPop): View.OnClickListener {

    /**
     * Opens the typed-count popup, whose before-show callback loads the current count.
     */
    override fun onClick(v: View) {
        countPop.activity.editPop.showPopupWindow()
    }
}
