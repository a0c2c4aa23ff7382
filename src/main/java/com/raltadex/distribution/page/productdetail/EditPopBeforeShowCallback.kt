/*
 * Before the edit popup appears, it copies the current count from the activity's spec popup into
 * it and calls showKeyWords.
 */
package com.raltadex.distribution.page.productdetail

import android.view.View
import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import razerdp.basepopup.BasePopupWindow

class EditPopBeforeShowCallback(private val editProductPop: GroupBuyDetailActivity.EditProductPop,
                                private val owner: ProductDetailActivityEditPopFactory): BasePopupWindow.OnBeforeShowCallback {
    override fun onBeforeShow(popupView: View?, anchorView: View?, hasShowAnima: Boolean): Boolean {
        // The count is read when the popup is about to show, so the editor starts from the spec
        // popup's latest value.
        editProductPop.renderProductCount(owner.activity.productSpecPop.productCount)
        editProductPop.showKeyWords()
        // Always true, so this hook never stops the popup from showing.
        return true
    }
}
