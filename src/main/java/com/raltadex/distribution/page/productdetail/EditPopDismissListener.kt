/*
 * Calls hideEditKey on the edit popup each time it is dismissed, however it was closed.
 */
package com.raltadex.distribution.page.productdetail

import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity
import razerdp.basepopup.BasePopupWindow

class EditPopDismissListener(private val editProductPop: GroupBuyDetailActivity.EditProductPop): BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        editProductPop.hideEditKey()
    }
}
