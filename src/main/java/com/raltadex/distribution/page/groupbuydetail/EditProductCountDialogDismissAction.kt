/*
 * Dialog action listener that only dismisses the dialog it is clicked in; as an object, the same
 * instance can be shared.
 */
package com.raltadex.distribution.page.groupbuydetail

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction

object EditProductCountDialogDismissAction : QMUIDialogAction.ActionListener {
    override fun onClick(dialog: QMUIDialog, index: Int) {
        dialog.dismiss()
    }
}
