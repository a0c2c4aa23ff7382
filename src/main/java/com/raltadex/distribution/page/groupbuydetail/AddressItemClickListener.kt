package com.raltadex.distribution.page.groupbuydetail

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.page.address.UserAddressModel
import com.raltadex.distribution.page.productdetail.ProductDetailActivity

/**
 * Single-select listener: a tap checks one address, unchecks the rest, shows it on the page and
 * closes the popup.
 */
class AddressItemClickListener(private val addressAdapter: ProductDetailActivity.AddressAdapter, private val pop: GroupBuyDetailActivity.AddressPop):
    BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        // position indexes addressAdapter.data, not the adapter argument.
        val currentAddress = addressAdapter.data[position] as UserAddressModel
        // Tapping the already checked address does nothing and leaves the popup open.
        if (currentAddress.isCheck) return

        addressAdapter.data.forEach {
            it.isCheck = false
        }

        currentAddress.isCheck = true
        addressAdapter.notifyDataSetChanged()
        pop.activity.renderAddressItem(currentAddress)
        pop.activity.addressPop.dismiss()
    }

}
