/*
 * Click handler that dismisses the given properties popup.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.view.View

class PropertiesDismissClickListener(private val pop: GroupBuyDetailActivity.PropertiesPop): View.OnClickListener {
    override fun onClick(v: View) {
        pop.dismiss()
    }
}
