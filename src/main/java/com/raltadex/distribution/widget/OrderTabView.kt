/*
 * The tab is built in code as a centred horizontal row: a title TextView and a pill-shaped count
 * TextView with a 2dp gap. Callers set only the text and the count. The title's colour follows the
 * selected state through a ColorStateList, so selecting the tab view recolours it with no extra
 * call.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.raltadex.distribution.R

/**
 * A custom view for one order-state tab: the title (red when the tab is selected) and a red
 * count badge beside it, hidden while the count is 0.
 */
class OrderTabView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {
    /**
     * This colour is read once at construction and shared by the selected title and the badge
     * background.
     */
    private val red = ContextCompat.getColor(context, R.color.primary_red)
    private val title = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        // A state list takes its first match and the empty state set matches everything, so the
        // selected entry must come first.
        setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_selected), intArrayOf()),
                intArrayOf(red, ContextCompat.getColor(context, R.color.dark))
            )
        )
    }
    /**
     * A 16dp minimum with an 8dp radius makes a one-digit count a circle and a longer count a
     * pill.
     */
    private val number = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        minWidth = dp(16)
        minHeight = dp(16)
        setPadding(dp(4), 0, dp(4), 0)
        background = GradientDrawable().apply {
            cornerRadius = dp(8).toFloat()
            setColor(red)
        }
        visibility = View.GONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        addView(title)
        addView(number, LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
            leftMargin = dp(2)
        })
    }

    fun setTitle(text: String) {
        title.text = text
    }

    fun setNumber(count: Int) {
        // Counts above 99 read "99+", and 0 or a negative count hides the badge.
        number.text = if (count > 99) "99+" else count.toString()
        number.visibility = if (count > 0) View.VISIBLE else View.GONE
    }

    /**
     * Rounds half up: at density 1.5, dp(3) gives 5 px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()
}
