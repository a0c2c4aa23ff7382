package com.raltadex.distribution.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text that folds to a few lines (the layout's maxLines, else 3). setText tells the callback
 * whether the text fits anyway (onLoss: no toggle needed), is shown whole (onExpand) or folded
 * (onCollapse).
 */
class ExpandTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    interface Callback {
        fun onExpand()
        fun onCollapse()
        fun onLoss()
    }

    private val foldedLines = maxLines.takeIf { it in 1 until Int.MAX_VALUE } ?: 3

    fun setText(text: String?, expanded: Boolean, callback: Callback) {
        ellipsize = null
        maxLines = Int.MAX_VALUE
        setText(text)
        // The line count is known only after layout.
        post {
            when {
                lineCount <= foldedLines -> callback.onLoss()
                expanded -> callback.onExpand()
                else -> {
                    maxLines = foldedLines
                    ellipsize = TextUtils.TruncateAt.END
                    callback.onCollapse()
                }
            }
        }
    }
}
