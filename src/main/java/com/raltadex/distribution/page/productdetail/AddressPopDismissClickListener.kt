/*
 * Closes the wrapped AddressPop on any click of the view it listens to.
 */
package com.raltadex.distribution.page.productdetail

import android.view.View

class AddressPopDismissClickListener(private val pop: ProductDetailActivity.AddressPop): View.OnClickListener {
    override fun onClick(v: View) {
        pop.dismiss()
    }
}
