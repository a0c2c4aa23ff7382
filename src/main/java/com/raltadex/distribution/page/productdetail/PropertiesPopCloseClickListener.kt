/*
 * Dismisses the given PropertiesPop whenever the view it listens to is clicked.
 */
package com.raltadex.distribution.page.productdetail

import android.view.View

class PropertiesPopCloseClickListener(private val pop: ProductDetailActivity.PropertiesPop): View.OnClickListener {
    override fun onClick(v: View) {
        pop.dismiss()
    }
}
