package com.raltadex.distribution.page.groupbuydetail

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.CommonUtils
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

class EditProductCountDialogActionListener(private val builder: ProductDetailActivity.EditProductCountDialogBuilder, private val owner: EditProductCountDialogInitializer): QMUIDialogAction.ActionListener {
    /**
     * This is the same clamp as the edit popup's Save, and productInfo must be non-null or the !!
     * throws.
     */
    override fun onClick(dialog: QMUIDialog, index: Int) {
        var productCount = builder.goodsCount
        // For example, minOrder 3 and entry 1 gives 3 with a toast; above maxNum the count becomes
        // maxNum.
        if (productCount < owner.activity.productInfo!!.minOrder) {
            val message = App.app.getString(R.string.buy_count_less_than_min_count)
            if (message.isNotEmpty()) CommonUtils.showToast(App.app, message)
            productCount = owner.activity.productInfo!!.minOrder
        } else if (owner.activity.productInfo!!.maxNum < productCount) {
            val message = App.app.getString(R.string.buy_count_less_than_max_count)
            if (message.isNotEmpty()) CommonUtils.showToast(App.app, message)
            productCount = owner.activity.productInfo!!.maxNum
        }

        owner.activity.productCountPop.productCount = productCount
        dialog.dismiss()
    }
}
