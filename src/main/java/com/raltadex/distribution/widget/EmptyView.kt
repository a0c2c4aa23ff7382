/*
 * Shows a placeholder for an empty list or a failed load: an icon and description picked by an
 * EmptyType, plus an optional action button. Every constructor ends in the three-argument one,
 * which inflates the layout before reading the emptyType attribute, so the child views exist
 * before any setter touches them.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.raltadex.distribution.App
import com.raltadex.distribution.R

class EmptyView : LinearLayout{

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_list_empty_view, this)
        val attrArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView)
        // A missing attribute yields code 0, which is PRODUCT. An unmapped value becomes NET
        // through deserialize.
        val type = attrArray.getInt(R.styleable.EmptyView_emptyType, EmptyType.PRODUCT.serialize())
        emptyType = EmptyType.PRODUCT.deserialize(type)
        attrArray.recycle()
    }

    constructor(context: Context, emptyType: EmptyType):this(context, null) {
        this.emptyType = emptyType
    }

    var emptyType: EmptyType? = null
        set(value) {
            // Null is ignored, so the previous kind and its icon and text stay on screen.
            value?.let {
                findViewById<ImageView>(R.id.img_empty).setImageResource(value.displayImg())
                findViewById<TextView>(R.id.tv_empty_desc)
                    .text = App.app.getString(value.displayDesc())
                field = value
            }
        }

    var buttonClickListener: OnClickListener? = null
        set(value) {
            findViewById<Button>(R.id.btn).apply {
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift when a listener is added or removed.
                visibility = if(value != null) View.VISIBLE else View.INVISIBLE
                setOnClickListener(value)
            }
            field = value
        }

    //显示隐藏控件
    fun show(isShow: Boolean) {
        visibility = if (isShow) View.VISIBLE else View.GONE
    }

}
