/*
 * A title bar widget that inflates a fixed layout holding a back button, a title, right text,
 * right icons and an unread badge, then applies the HeaderView XML attributes to those children.
 * After construction, callers change it through the property setters and the click listener
 * methods. Each of these looks up its child view by id on every call rather than keeping a
 * reference.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.raltadex.distribution.R
import com.raltadex.distribution.ext.statusBarHeight
import com.raltadex.distribution.ext.viewGone
import com.raltadex.distribution.ext.viewVisible

class HeaderView : FrameLayout {

    constructor(context:Context):this(context,null)
    constructor(context:Context,attrs:AttributeSet?):this(context,attrs,0)

    constructor(context:Context,attrs:AttributeSet?,defStyleAttr:Int):super(context,attrs,defStyleAttr){
        // Inflation has to come first, because the title, back and right-text setters below call
        // findViewById on the inflated children.
        View.inflate(context,R.layout.view_header,this)
        val typedArray=context.obtainStyledAttributes(attrs,R.styleable.HeaderView)
        // A missing title attribute falls back to an empty string, since title is non-null.
        title=typedArray.getText(R.styleable.HeaderView_title) ?: ""
        val isTitleFaceBold=typedArray.getBoolean(R.styleable.HeaderView_titleFaceBold,false)
        findViewById<TextView>(R.id.title_view).typeface=Typeface.defaultFromStyle(if(isTitleFaceBold) Typeface.BOLD else Typeface.NORMAL)
        isBackShow = typedArray.getBoolean(R.styleable.HeaderView_backShow, true)
        // getString returns null when the attribute is absent, and the rightText setter then hides
        // the right title.
        rightText = typedArray.getString(R.styleable.HeaderView_rightText)

        findViewById<ImageView>(R.id.right_icon).visibility=viewGone(typedArray.getBoolean(R.styleable.HeaderView_messageShow,false))
        setBackgroundResource(typedArray.getResourceId(R.styleable.HeaderView_backGround, R.color.white))
        //底部灰色线条是否显示
        val isGline=typedArray.getBoolean(R.styleable.HeaderView_isGline,true)
        findViewById<View>(R.id.global_line).visibility=if (isGline) View.VISIBLE else View.GONE
        //白底三角返回键
        val isWhiteBack=typedArray.getBoolean(R.styleable.HeaderView_whiteBack,false)

        // White-back mode turns the title and right text white and swaps the start drawable of the
        // back icon for the white arrow.
        if (isWhiteBack) {
            findViewById<TextView>(R.id.right_title).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.title_view).setTextColor(Color.WHITE)
            findViewById<TextView>(R.id.back_icon).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.back_white,0,0,0)
        }

        val isStatusPadding=typedArray.getBoolean(R.styleable.HeaderView_isStatusPadding,true)
        typedArray.recycle()
        // By default the top padding becomes the status bar height. With isStatusPadding false,
        // the existing top padding is kept.
        setPadding(paddingLeft, if (isStatusPadding) statusBarHeight else paddingTop, paddingRight, paddingBottom)
    }

    fun setRightClickListener(listener:(View) -> Unit){
        findViewById<ImageView>(R.id.right_icon).setOnClickListener(listener)
    }
    fun setRightTitleClickListener(listener:(View) -> Unit){
        findViewById<TextView>(R.id.right_title).setOnClickListener(listener)
    }
    fun setSearchClickListener(listener:(View) -> Unit){
        findViewById<ImageView>(R.id.right_icon_search).setOnClickListener(listener)
    }
    fun setBackClickListener(listener:(View) -> Unit){
        findViewById<TextView>(R.id.back_icon).setOnClickListener(listener)
    }
    fun setBackPayClickListener(listener:(View) -> Unit){
        findViewById<TextView>(R.id.back_icon_pay).setOnClickListener(listener)
    }


    var rightDrawable:Int
        get() = 0
        set(value) {
            findViewById<ImageView>(R.id.right_icon).setImageResource(value)
        }


    /**
     * Caps the badge text: 150 shows "99+" and 7 shows "7". Visibility is passed value > 0, so 0
     * and negative counts pass false. The getter returns 0 whatever was set.
     */
    var messageCount:Int
        get() = 0
        set(value) {
            findViewById<TextView>(R.id.tv_message_unread).text= if (value > 99) "99+" else "$value"
            findViewById<TextView>(R.id.tv_message_unread).visibility= viewVisible(value > 0)
        }

    /**
     * The value is read back from the view's visibility. The setter uses INVISIBLE rather than
     * GONE, so the hidden back icon keeps its layout space.
     */
    var isBackShow:Boolean
        get() {
            return findViewById<TextView>(R.id.back_icon).visibility== View.VISIBLE
        }
        set(value) {
            findViewById<TextView>(R.id.back_icon).visibility= if (value) View.VISIBLE else View.INVISIBLE
        }

    fun isSearchShow(){
        findViewById<ImageView>(R.id.right_icon_search).visibility= View.VISIBLE
    }

    /**
     * Shows or hides the right icon and its RelativeLayout container together, using GONE so both
     * take no space when hidden.
     */
    fun isMessageShow(isShow:Boolean){
        findViewById<ImageView>(R.id.right_icon).visibility= if(isShow) View.VISIBLE else View.GONE
        findViewById<RelativeLayout>(R.id.rl_right).visibility=if(isShow) View.VISIBLE else View.GONE
    }

    fun isBackPay(){
        findViewById<TextView>(R.id.back_icon_pay).visibility= View.VISIBLE
    }


    /**
     * Null stores an empty string and hides the right title with GONE. Any non-null value, even an
     * empty one, makes it visible. After a null is set, the getter returns the TextView's text
     * rather than null.
     */
    var rightText:CharSequence?
        get() {
            return findViewById<TextView>(R.id.right_title).text
        }
        set(value) {
            findViewById<TextView>(R.id.right_title).text=value ?: ""
            findViewById<TextView>(R.id.right_title).visibility= if (value == null) View.GONE else View.VISIBLE
        }


    var title:CharSequence
        get() {
            return findViewById<TextView>(R.id.title_view).text
        }
        set(value) {
            findViewById<TextView>(R.id.title_view).text=value
        }

    /**
     * Resolves the resource through this view's resources and routes it through the title setter.
     */
    fun setTitleRes(@StringRes stringRes:Int){
        this.title=resources.getString(stringRes)
    }



}
