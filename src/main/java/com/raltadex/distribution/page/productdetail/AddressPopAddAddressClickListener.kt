package com.raltadex.distribution.page.productdetail

import android.content.Intent
import android.view.View
import com.raltadex.distribution.page.addaddress.AddAddressActivity

class AddressPopAddAddressClickListener(private val pop: ProductDetailActivity.AddressPop): View.OnClickListener {
    override fun onClick(v: View) {
        // The result comes back to the activity with request code 100.
        pop.activity.startActivityForResult(
            Intent(pop.activity.obtainContext(), AddAddressActivity::class.java),
            100
        )
    }
}
