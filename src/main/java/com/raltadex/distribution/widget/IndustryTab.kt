/*
 * A tab item that inflates one text label and restyles it when its selected state changes. When
 * selected, the label is 15sp, bold and orange; otherwise it is 13sp, normal weight and gray.
 * Colors are resolved from the application context App.app, not from the view's own context.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R

class IndustryTab : RelativeLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.item_industry, this)
        // White applies only until setSelected is first called, which overwrites it with orange or
        // gray.
        findViewById<TextView>(R.id.tv_industry).setTextColor(ContextCompat.getColor(App.app, R.color.white))
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)

        findViewById<TextView>(R.id.tv_industry).run {
            // These values are in sp, because the TextView textSize property setter uses scaled
            // pixels.
            textSize=if (selected) 15f else 13f
            typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            setTextColor(if (selected) ContextCompat.getColor(App.app, R.color.primary_orange) else ContextCompat.getColor(App.app, R.color.gray))
        }
    }

    var text:CharSequence
        get() {
            return findViewById<TextView>(R.id.tv_industry).text
        }
        set(value) {
            findViewById<TextView>(R.id.tv_industry).text=value
        }
}
