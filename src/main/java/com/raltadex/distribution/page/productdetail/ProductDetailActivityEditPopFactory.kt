/*
 * Builds an EditProductPop for the product detail page and wires three hooks. Before showing, it
 * loads the count; on dismiss, it calls hideEditKey; on save, it clamps and stores the count.
 */
package com.raltadex.distribution.page.productdetail

import com.raltadex.distribution.page.groupbuydetail.GroupBuyDetailActivity

/**
 * 编辑弹窗
 */
class ProductDetailActivityEditPopFactory(val activity: ProductDetailActivity) : () -> GroupBuyDetailActivity.EditProductPop {
    override fun invoke(): GroupBuyDetailActivity.EditProductPop {
        // The hooks get this factory so they can reach the activity's spec popup and product info.
        return GroupBuyDetailActivity.EditProductPop(activity.obtainContext()).apply {
            this.setOnBeforeShowCallback(EditPopBeforeShowCallback(this, this@ProductDetailActivityEditPopFactory))
            this.setOnDismissListener(EditPopDismissListener(this))
            this.setOnSaveClickListener(EditPopSaveClickListener(this, this@ProductDetailActivityEditPopFactory))
        }
    }
}
