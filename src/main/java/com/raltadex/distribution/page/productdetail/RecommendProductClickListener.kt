/*
 * Opens the detail screen of a tapped recommended product. It uses the product id and the hosting
 * activity's context.
 */
package com.raltadex.distribution.page.productdetail

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.raltadex.distribution.page.tabhome.ProductModel

class RecommendProductClickListener(private val adapter: ProductDetailActivity.RecommendProductAdapter, private val activity: ProductDetailActivity) : BaseQuickAdapter.OnItemClickListener {
    override fun onItemClick(baseAdapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
        // The item is read from the adapter passed to the constructor, not from the callback's
        // baseAdapter. The cast needs every item there to be a ProductModel.
        val model = adapter.data[i] as ProductModel
        ProductDetailActivity.gotoActivity(model.id, activity.obtainContext())
    }
}
