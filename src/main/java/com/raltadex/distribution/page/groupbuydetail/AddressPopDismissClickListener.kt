/*
 * Click handler that closes the given address popup when its view is clicked.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.view.View

class AddressPopDismissClickListener(private val pop: GroupBuyDetailActivity.AddressPop): View.OnClickListener {
    override fun onClick(v: View) {
        pop.dismiss()
    }
}
