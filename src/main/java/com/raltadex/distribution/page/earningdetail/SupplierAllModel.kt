/*
 * Wraps a supplier-goods pair as a section list entry whose row kind comes from uiType.
 */
package com.raltadex.distribution.page.earningdetail

import com.chad.library.adapter.base.entity.SectionMultiEntity

data class SupplierAllModel(val uiType: Int, val head:String, val supplierAdapterModel: SupplierAdapterModel):
    SectionMultiEntity<SupplierAdapterModel>(uiType == HEAD, head){
    companion object{
        const val HEAD = 0
        const val CONTENT = 1
    }

    override fun getItemType(): Int = uiType
}
