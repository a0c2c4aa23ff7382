/*
 * Home category tab view that inflates its label layout into itself and shows the label in white.
 * Selecting it enlarges the label from 13 to 15 and makes it bold, while the colour stays white in
 * both states. text reads and writes the label directly.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R

/**
 * 首页分类选项卡
 */
class CategoryATab : RelativeLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.item_categoty_a, this)
        findViewById<TextView>(R.id.tv_category).setTextColor(ContextCompat.getColor(App.app, R.color.white))
    }

    /**
     * Both shorter constructors chain to the three-argument one, so the label is always inflated
     * before setSelected or text touches it.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        val tv = findViewById<TextView>(R.id.tv_category)
        // TextView.textSize is in scaled pixels, so 15f and 13f follow the user's font scale.
        tv.textSize = if (selected) 15f else 13f
        tv.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
    }

    /**
     * Looks up the label on every access instead of caching it.
     */
    var text: CharSequence
        get() = findViewById<TextView>(R.id.tv_category).text
        set(value) {
            findViewById<TextView>(R.id.tv_category).text = value
        }
}
