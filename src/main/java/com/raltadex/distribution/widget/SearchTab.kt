/*
 * A search tab item whose label size, label color and indicator follow its selected state. When
 * selected, the label is 15sp and orange and the indicator shows; otherwise the label is 13sp and
 * dark and the indicator is hidden.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R

class SearchTab : RelativeLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Until setSelected is first called, the label and indicator keep whatever item_search_tab
        // defines.
        inflate(context, R.layout.item_search_tab, this)
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        findViewById<TextView>(R.id.tv).run {
            textSize=if (selected) 15f else 13f
            setTextColor(if (selected) ContextCompat.getColor(App.app, R.color.primary_orange) else ContextCompat.getColor(App.app, R.color.dark))
        }

        findViewById<View>(R.id.indecator).run {
            // INVISIBLE rather than GONE keeps the indicator's space, so the tab's layout does not
            // shift when selection moves.
            visibility=if (selected) View.VISIBLE else View.INVISIBLE
        }
    }

    var text:CharSequence
        get() {
            return findViewById<TextView>(R.id.tv).text
        }
        set(value) {
            findViewById<TextView>(R.id.tv).text=value
        }
}
