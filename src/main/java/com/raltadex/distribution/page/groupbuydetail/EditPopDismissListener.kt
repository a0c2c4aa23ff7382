/*
 * Calls hideEditKey on the edit popup whenever that popup is dismissed.
 */
package com.raltadex.distribution.page.groupbuydetail

import razerdp.basepopup.BasePopupWindow

class EditPopDismissListener(private val pop: GroupBuyDetailActivity.EditProductPop): BasePopupWindow.OnDismissListener() {
    override fun onDismiss() {
        pop.hideEditKey()
    }
}
