package com.raltadex.distribution.page.groupbuydetail

import android.content.Context
import android.content.DialogInterface
import android.view.inputmethod.InputMethodManager
import com.raltadex.distribution.page.productdetail.ProductDetailActivity

class EditProductCountDialogDismissListener(private val builder: ProductDetailActivity.EditProductCountDialogBuilder, private val owner: EditProductCountDialogInitializer): DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        // Toggle the soft keyboard when the input method is not active
        (owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
            if (!this.isActive) {
                // toggleSoftInput flips the current keyboard state and is the only keyboard action
                // on dismiss.
                toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0)
            }
        }
    }
}
