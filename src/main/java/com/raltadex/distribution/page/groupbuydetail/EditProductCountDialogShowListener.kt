package com.raltadex.distribution.page.groupbuydetail

import android.content.DialogInterface
import com.raltadex.distribution.page.productdetail.ProductDetailActivity

class EditProductCountDialogShowListener(private val builder: ProductDetailActivity.EditProductCountDialogBuilder, private val owner: EditProductCountDialogInitializer): DialogInterface.OnShowListener {
    override fun onShow(dialog: DialogInterface) {
        // The field is reset to the current count on each open, replacing any earlier entry.
        builder.goodsCount = owner.activity.productCountPop.productCount
    }
}
