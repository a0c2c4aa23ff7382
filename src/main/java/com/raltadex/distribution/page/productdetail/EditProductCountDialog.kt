package com.raltadex.distribution.page.productdetail

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.showToast
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Each call builds a new dialog, so no state carries over from a previous one.
 */
class EditProductCountDialog(private val activity: ProductDetailActivity): () -> QMUIDialog {
    override fun invoke(): QMUIDialog {
        return with(activity) {
            val goodsCountBuilder = ProductDetailActivity.EditProductCountDialogBuilder(obtainContext())
            val dialog = goodsCountBuilder
                .setTitle(R.string.edit_goods_count_title)
                .addAction(0, App.app.getString(R.string.nor_cancel), QMUIDialogAction.ACTION_PROP_NEGATIVE) { dialog, _ ->
                    dialog.dismiss()
                }
                .addAction(0, App.app.getString(R.string.nor_confirm), QMUIDialogAction.ACTION_PROP_POSITIVE) { dialog, _ ->
                    var goodsCount = goodsCountBuilder.goodsCount
                    productInfo?.also {
                        // Minimum is applied first, so if stockNum is below minOrder the stock
                        // limit wins and the final count ends below minOrder.
                        if (it.minOrder > goodsCount) {
                            App.app.getString(R.string.buy_count_less_than_min_count).toString().apply {
                                // Toast only for a non-empty message; the count is still clamped
                                // either way.
                                if (isNotEmpty()) {
                                    App.app.showToast(this)
                                }
                            }
                            goodsCount = it.minOrder
                        }

                        if (it.stockNum < goodsCount) {
                            App.app.getString(R.string.more_than_stock_num_tips).toString().apply {
                                if (isNotEmpty()) {
                                    App.app.showToast(this)
                                }
                            }
                            goodsCount = it.stockNum
                        }
                    }

                    // With productInfo null the entered count is stored unchecked.
                    productSpecPop.productCount = goodsCount

                    dialog.dismiss()
                }.create(R.style.MyDialogTheme)

            // Reseeds the entry from the current count on every show, so it never shows a stale
            // value.
            dialog.setOnShowListener {
                goodsCountBuilder.goodsCount = productSpecPop.productCount
            }
            dialog
        }
    }
}
