/*
 * The badge styles itself in init, then moves itself when targetView is set: the target's slot in
 * its parent is taken by a FrameLayout that holds the target and the badge, so the badge overlays
 * the target without disturbing the parent's layout. setBadgeMargin stores margins that are
 * applied whenever the badge has FrameLayout params.
 */
package com.raltadex.distribution.ext

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatTextView

/**
 * A count badge drawn over the top end corner of targetView; hidden while the count is 0.
 */
class BadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {
    /**
     * Left, top, right and bottom in px, already converted from dp. They are kept until the badge
     * is placed, so setBadgeMargin works before or after targetView is set.
     */
    private val badgeMargins = IntArray(4)

    init {
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        gravity = Gravity.CENTER
        dp(4).let { setPadding(it, 0, it, 0) }
        minWidth = dp(16)
        minHeight = dp(16)
        visibility = View.GONE
    }

    var badgeCount: Int = 0
        set(value) {
            field = value
            // For example 100 shows "99+", while 0 or a negative count hides the badge as GONE.
            text = if (value > 99) "99+" else value.toString()
            visibility = if (value > 0) View.VISIBLE else View.GONE
        }

    /**
     * Wraps the target in a FrameLayout at its place in the parent and puts this badge on top.
     */
    var targetView: View? = null
        set(value) {
            field = value
            (parent as? ViewGroup)?.removeView(this)
            // A null target, or one without a ViewGroup parent, leaves the badge detached.
            val target = value ?: return
            val host = target.parent as? ViewGroup ?: return
            // The index and params are read before removal so the container takes the target's
            // exact slot and sizing.
            val index = host.indexOfChild(target)
            val params = target.layoutParams
            host.removeView(target)
            val container = FrameLayout(context)
            container.addView(target, FrameLayout.LayoutParams(MATCH, MATCH))
            container.addView(this, FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP or Gravity.END))
            // Only at this point are the badge's params FrameLayout ones, so the stored margins
            // can apply.
            applyMargins()
            host.addView(container, index, params)
        }

    /**
     * Rounded background: radius in dp and a colour int.
     */
    fun setBackground(radius: Int, color: Int) {
        background = GradientDrawable().apply {
            cornerRadius = dp(radius).toFloat()
            setColor(color)
        }
    }

    /**
     * Margins in dp from the target's top end corner.
     */
    fun setBadgeMargin(left: Int, top: Int, right: Int, bottom: Int) {
        intArrayOf(left, top, right, bottom).forEachIndexed { i, v -> badgeMargins[i] = dp(v) }
        applyMargins()
    }

    private fun applyMargins() {
        (layoutParams as? FrameLayout.LayoutParams)?.let {
            it.setMargins(badgeMargins[0], badgeMargins[1], badgeMargins[2], badgeMargins[3])
            layoutParams = it
        }
    }

    /**
     * Rounds half up: at density 1.5, dp(3) is 4.5 + 0.5, which gives 5 px.
     */
    private fun dp(value: Int) = (value * resources.displayMetrics.density + 0.5f).toInt()

    private companion object {
        const val MATCH = ViewGroup.LayoutParams.MATCH_PARENT
        const val WRAP = ViewGroup.LayoutParams.WRAP_CONTENT
    }
}
