/*
 * Shifts a header view in a CoordinatorLayout in step with a RecyclerView it depends on, scaling
 * the shift by how far the list top sits below the header compared with the first measured gap.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Description: 店铺详情头部随着列表的位置变化而移动
 *
 */

class StoreDetailBehavior : CoordinatorLayout.Behavior<View> {
    private var deltaY = 0f

    constructor() : super()
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is RecyclerView
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        if (deltaY == 0f) {
            // The first nonzero gap is kept as the full range; a list at y=600 with a 200-tall
            // header gives 400.
            deltaY = dependency.y - child.height
        }
        val currentY = dependency.y - child.height
        val currentYValid = if (currentY < 0) 0f else currentY
        // The gap is clamped at 0, so with the list at y=400 the ratio is 200/400 = 0.5 and the
        // header moves up by 100.
        val translationYValueValid = currentYValid / deltaY
        child.translationY = -(translationYValueValid) * child.height
        return true
    }
}
