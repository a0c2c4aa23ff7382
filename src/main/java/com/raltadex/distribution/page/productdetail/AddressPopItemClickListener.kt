package com.raltadex.distribution.page.productdetail

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.page.address.UserAddressModel

/**
 * 地址弹窗的地址点击事件
 */
class AddressPopItemClickListener(private val addressAdapter: ProductDetailActivity.AddressAdapter,
                                  private val pop: ProductDetailActivity.AddressPop): BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
        val addressItem = addressAdapter.data[i] as UserAddressModel
        // Tapping the address that is already checked does nothing, and the popup stays open.
        if (addressItem.isCheck == true) return
        val data = addressAdapter.data as List<UserAddressModel>
        // Clear every check first so that exactly one address ends up checked.
        for (item in data) {
            item.isCheck = false
        }
        addressItem.isCheck = true
        addressAdapter.notifyDataSetChanged()
        pop.activity.renderAddressItem(addressItem)
        pop.activity.addressPop.dismiss()
    }
}
