package com.raltadex.distribution.page.groupbuydetail

import com.raltadex.distribution.App
import com.raltadex.distribution.R
import com.raltadex.distribution.page.productdetail.ProductDetailActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

/**
 * Each call builds a new dialog, so every dialog gets its own builder and listeners.
 */
class GroupBuyDetailEditProductCountDialog(
        private val activity: GroupBuyDetailActivity
) : () -> QMUIDialog {
    override fun invoke(): QMUIDialog {
        val builder = ProductDetailActivity.EditProductCountDialogBuilder(activity.obtainContext())
        builder.setTitle(R.string.edit_goods_count_title)
                .addAction(0, App.app.getString(R.string.nor_cancel), QMUIDialogAction.ACTION_PROP_NEGATIVE, EditProductCountCancelListener)
                .addAction(0, App.app.getString(R.string.nor_confirm), QMUIDialogAction.ACTION_PROP_POSITIVE, EditProductCountConfirmListener(builder, activity))

        val dialog = builder.create(R.style.MyDialogTheme)
        // The dismiss and show listeners go on the created dialog rather than the builder, and
        // take the builder so they can reach its input.
        dialog.setOnDismissListener(EditProductCountDismissListener(builder, activity))
        dialog.setOnShowListener(EditProductCountShowListener(builder, activity))

        return dialog
    }
}
