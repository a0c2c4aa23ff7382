/*
 * Builds and shows a full-screen popup from the pop_all layout. popView inflates the content,
 * popShow wraps it in a PopupWindow, fills the title and content and wires the cancel buttons, and
 * closePop dismisses it. Callers inflate with popView, pass that view to popShow and keep the
 * returned window to close it later.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.raltadex.distribution.R

/**
 * 弹出窗口
 */
class PopupWindowAll {

    /**
     * 加载布局
     */
    fun popView(context: Context): View{
        // The layout is inflated with no parent, so layout_ attributes on the root of pop_all are
        // not applied.
        return LayoutInflater.from(context).inflate(R.layout.pop_all, null)
    }


    /**
     * 隐藏pop
     * popWindow 需要关闭的popWindow
     */
    fun closePop(popWindow: PopupWindow){
        // The isShowing check makes repeated calls harmless, which lets both cancel buttons share
        // this path.
        if(popWindow.isShowing){
            popWindow.dismiss()
        }
    }

    /**
     * 显示pop
     * popView 父容器
     * isShowCancel 是否有取消按钮
     * isTitle 是否显示内容
     */
    fun popShow(popView: View, title: String, content: String, isShowCancel: Boolean, isTitle: Boolean): PopupWindow{
        val popWindow = PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Focusable, so the popup can take key and soft input. Outside touches are not set to
        // reach it.
        popWindow.isFocusable = true
        popWindow.isOutsideTouchable = false
        popWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        popWindow.setBackgroundDrawable(ColorDrawable(Color.parseColor("#44000000")))
        popWindow.showAsDropDown(popView, Gravity.CENTER, 0, 0)

        //标题
        popView.findViewById<TextView>(R.id.tv_title).text = title

        //内容
        popView.findViewById<TextView>(R.id.tv_content).apply {
            text = content
            // isTitle controls the content text, not the title, which is always set and left
            // visible.
            visibility = if (isTitle) View.VISIBLE else View.GONE
        }

        //圆圈取消按钮
        popView.findViewById<ImageView>(R.id.iv_cancel).setOnClickListener{
            closePop(popWindow)
        }

        //底部取消按钮
        popView.findViewById<TextView>(R.id.tv_cancel).apply {
            // The bottom cancel button and the view_line divider both follow isShowCancel. The
            // circle cancel icon is wired whether or not they are shown.
            visibility = if (isShowCancel) View.VISIBLE else View.GONE
            setOnClickListener{
                closePop(popWindow)
            }
        }

        //下划线
        popView.findViewById<View>(R.id.view_line).apply {
            visibility = if (isShowCancel) View.VISIBLE else View.GONE
        }

        return popWindow
    }
}
