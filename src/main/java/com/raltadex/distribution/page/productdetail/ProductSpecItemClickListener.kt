package com.raltadex.distribution.page.productdetail

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ProductSpecItemClickListener(private val itemAdapter: ProductDetailActivity.ProductSpecItemAdapter,
                                   private val specAdapter: ProductDetailActivity.ProductSpecAdapter,
                                   private val item: ProductSpecSectionModel): BaseQuickAdapter.OnItemClickListener {
    /**
     * Selection is handled by the activity; this only maps the tapped position to its
     * ProductParamsModel.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
        val itemData = itemAdapter.data[position] as ProductParamsModel
        specAdapter.activity.checkSpecParam(itemData)
    }
}
