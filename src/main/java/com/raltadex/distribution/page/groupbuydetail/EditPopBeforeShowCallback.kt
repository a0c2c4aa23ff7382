/*
 * Before the edit popup shows, fills it with the count popup's current product count and then
 * calls showKeyWords on it; returning true lets the show go ahead.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.view.View
import razerdp.basepopup.BasePopupWindow

class EditPopBeforeShowCallback(private val pop: GroupBuyDetailActivity.EditProductPop, private val owner: EditPopInitializer): BasePopupWindow.OnBeforeShowCallback {
    override fun onBeforeShow(popupView: View?, anchorView: View?, fromAnchor: Boolean): Boolean {
        pop.renderProductCount(owner.activity.productCountPop.productCount)
        pop.showKeyWords()
        return true
    }
}
