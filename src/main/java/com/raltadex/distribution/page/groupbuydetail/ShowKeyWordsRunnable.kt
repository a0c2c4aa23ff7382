/*
 * Runnable that focuses the given EditText and asks the input method manager to show the soft
 * keyboard for it.
 */
package com.raltadex.distribution.page.groupbuydetail

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class ShowKeyWordsRunnable(private val editText: EditText): Runnable {
    override fun run() {
        // Focus is requested first because showSoftInput works on the view that has focus.
        editText.requestFocus()
        (editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.showSoftInput(editText, 0)
    }
}
