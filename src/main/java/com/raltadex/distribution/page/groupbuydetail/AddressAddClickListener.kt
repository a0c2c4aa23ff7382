package com.raltadex.distribution.page.groupbuydetail

import android.content.Intent
import android.view.View
import com.raltadex.distribution.page.addaddress.AddAddressActivity

class AddressAddClickListener(private val pop: GroupBuyDetailActivity.AddressPop): View.OnClickListener {

    override fun onClick(v: View) {
        // The result comes back to the activity's onActivityResult with request code 100.
        pop.activity.startActivityForResult(
            Intent(
                pop.activity.obtainContext(),
                AddAddressActivity::class.java
            ), 100
        )
    }
}
