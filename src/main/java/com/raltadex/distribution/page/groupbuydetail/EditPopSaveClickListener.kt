/*
 * Save handler for the edit popup: it clamps the typed count into the product's minOrder to maxNum
 * range, writes the result to the count popup, then hides the edit key and closes the popup.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.view.View
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils

class EditPopSaveClickListener(private val pop: GroupBuyDetailActivity.EditProductPop, private val owner: EditPopInitializer): View.OnClickListener {

    override fun onClick(v: View) {
        var productCount = pop.getGoodsCount()
        // productInfo must already be loaded, or the !! throws; the minimum check runs first, so
        // with minOrder 5 a typed 2 shows a toast and becomes 5.
        if (productCount < owner.activity.productInfo!!.minOrder) {
            val message = App.app.getString(R.string.buy_count_less_than_min_count)
            if (message.isNotEmpty()) CommonUtils.showToast(App.app, message)
            productCount = owner.activity.productInfo!!.minOrder
        } else if (owner.activity.productInfo!!.maxNum < productCount) {
            val message = App.app.getString(R.string.buy_count_less_than_max_count)
            if (message.isNotEmpty()) CommonUtils.showToast(App.app, message)
            productCount = owner.activity.productInfo!!.maxNum
        }
        owner.activity.productCountPop.productCount = productCount

        pop.hideEditKey()
        pop.dismiss()
    }
}
