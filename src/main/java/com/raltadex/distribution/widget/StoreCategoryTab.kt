/*
 * A store category tab that inflates its own layout and restyles its single label whenever its
 * selected state changes; the text property reads and writes that same label, so callers never
 * touch the inner view.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat

import com.raltadex.distribution.App
import com.raltadex.distribution.R

import kotlinx.android.synthetic.main.item_store_categoty.view.*

/**
 * Description: 店铺分类的 Tab，选中时文字放大、加粗并变色
 *
 */

class StoreCategoryTab : RelativeLayout {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context)
    }

    private fun init(context: Context) {
        // Attaching the layout to this view is what makes tv_category resolvable, and both
        // setSelected and text depend on it having run.
        inflate(context, R.layout.item_store_categoty, this)
    }

    override fun setSelected(selected: Boolean) {
        // super runs first so the view's own selected state is stored before the label is
        // restyled: 15sp bold orange when selected, 13sp regular gray otherwise.
        super.setSelected(selected)
        tv_category.apply {
            textSize = if (selected) 15f else 13f
            typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            setTextColor(if (selected) ContextCompat.getColor(App.app, R.color.primary_orange) else ContextCompat.getColor(App.app,
                R.color.gray))
        }
    }

    var text: CharSequence
        get() = tv_category.text
        set(value) {
            tv_category.text = value
        }
}
