/*
 * Oval category tab whose label shows a filled background and white text when selected, and no
 * background with gray text otherwise. The constructor only inflates the layout, so until
 * setSelected is first called the label keeps the layout's own styling. getText and setText read
 * and write the same label.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.App
import com.raltadex.distribution.R

/**
 * 分类界面商品大分类列表选项卡
 * 椭圆形选项卡
 */
class CategoryBTabView : LinearLayout {

    /**
     * Converts the label's CharSequence to a String, dropping any spans.
     */
    fun getText(): String = findViewById<TextView>(R.id.tv_tab).text.toString()


    fun setText(value: String) {
        findViewById<TextView>(R.id.tv_tab).text = value
    }


    /**
     * Both shorter constructors chain to the three-argument one, which inflates the label that
     * every other member looks up.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)
    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        View.inflate(context, R.layout.category_b_tab, this)
    }


    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected){
            val tv = findViewById<TextView>(R.id.tv_tab)
            // The !! throws if the drawable resolves to null.
            tv.background = ContextCompat.getDrawable(App.app,R.drawable.category_b_shape)!!
            tv.setTextColor(ContextCompat.getColor(App.app, R.color.white))
        }else{
            val tv = findViewById<TextView>(R.id.tv_tab)
            // Clearing the background to null removes the oval shape entirely, rather than
            // swapping in another drawable.
            tv.background = null
            tv.setTextColor(ContextCompat.getColor(App.app, R.color.gray))
        }

    }
}
