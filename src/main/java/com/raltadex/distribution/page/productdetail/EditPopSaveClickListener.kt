/*
 * Handles the save action of the edit popup. It reads the typed count and clamps it to the
 * product's minimum order and stock, showing a toast for each adjustment. It then writes the
 * result to the spec popup and closes the editor.
 */
package com.raltadex.distribution.page.productdetail

import android.view.View
import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity

class EditPopSaveClickListener(private val editProductPop: GroupBuyDetailActivity.EditProductPop,
                               private val owner: ProductDetailActivityEditPopFactory): View.OnClickListener {
    override fun onClick(v: View) {
        var productCount = editProductPop.getGoodsCount()
        val productInfo = owner.activity.productInfo
        // With no product info loaded, the typed count is saved unchanged.
        if (productInfo != null) {
            if (productInfo.minOrder > productCount) {
                val tips = App.app.getString(R.string.buy_count_less_than_min_count)
                if (tips.isNotEmpty()) {
                    CommonUtils.showToast(App.app, tips)
                }
                productCount = productInfo.minOrder
            }
            // This check runs after the minimum check, so stock wins. For example, minOrder 5,
            // stockNum 3 and a typed 2 give 5, then 3, with both toasts shown.
            if (productInfo.stockNum < productCount) {
                val tips = App.app.getString(R.string.more_than_stock_num_tips)
                if (tips.isNotEmpty()) {
                    CommonUtils.showToast(App.app, tips)
                }
                productCount = productInfo.stockNum
            }
        }
        owner.activity.productSpecPop.productCount = productCount
        editProductPop.hideEditKey()
        editProductPop.dismiss()
    }
}
