/*
 * getItemOffsets reserves divider space around each cell and splits it so every cell in a row
 * keeps the same width. onDraw paints exactly that reserved space with paint. Without a
 * GridLayoutManager, each item is its own row in one column. Instances are built only through
 * Builder.
 */
package com.raltadex.distribution.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Dividers of size px in one colour between the cells of a grid (a single column for other
 * layout managers): between columns, between rows, and optionally above the first row and below
 * the last one.
 */
class GridItemDecoration private constructor(
    private val size: Int,
    color: Int,
    private val showHeadDivider: Boolean,
    private val showLastDivider: Boolean
) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view being removed has no adapter position and gets no offsets.
        if (position == RecyclerView.NO_POSITION) return
        val grid = parent.layoutManager as? GridLayoutManager
        val spanCount = grid?.spanCount ?: 1
        val lookup = grid?.spanSizeLookup
        val column = lookup?.getSpanIndex(position, spanCount) ?: 0
        val spanSize = lookup?.getSpanSize(position) ?: 1
        val row = lookup?.getSpanGroupIndex(position, spanCount) ?: position
        val lastRow = lookup?.getSpanGroupIndex(state.itemCount - 1, spanCount) ?: state.itemCount - 1
        // With size 12 and 3 spans, column 0 gets left 0 and right 8, column 1 gets 4 and 4, and
        // column 2 gets 8 and 0. Each cell loses 8 px and each gap comes to 12. A full-width item
        // with spanSize 3 gets 0 and 0.
        outRect.left = column * size / spanCount
        outRect.right = size - (column + spanSize) * size / spanCount
        // Every row but the first gets a top gap, and that gap is the divider below the row above.
        outRect.top = if (row > 0 || showHeadDivider) size else 0
        // lastRow is the span group of the last adapter item, so only that row can get a bottom
        // divider.
        outRect.bottom = if (row == lastRow && showLastDivider) size else 0
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val manager = parent.layoutManager ?: return
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val left = manager.getDecoratedLeft(child).toFloat()
            val top = manager.getDecoratedTop(child).toFloat()
            val right = manager.getDecoratedRight(child).toFloat()
            val bottom = manager.getDecoratedBottom(child).toFloat()
            // These are the four strips between the decorated bounds and the child's own bounds:
            // above, below, left and right.
            c.drawRect(left, top, right, child.top.toFloat(), paint)
            c.drawRect(left, child.bottom.toFloat(), right, bottom, paint)
            c.drawRect(left, child.top.toFloat(), child.left.toFloat(), child.bottom.toFloat(), paint)
            c.drawRect(child.right.toFloat(), child.top.toFloat(), right, child.bottom.toFloat(), paint)
        }
    }

    class Builder(private val context: Context) {
        private var size = 0
        private var color = 0
        private var showHeadDivider = false
        private var showLastDivider = false

        fun size(px: Int) = apply { size = px }
        /**
         * Takes a colour resource and resolves it at once. Without this call the colour stays 0,
         * which is fully transparent.
         */
        fun color(@ColorRes res: Int) = apply { color = ContextCompat.getColor(context, res) }
        fun showHeadDivider(show: Boolean) = apply { showHeadDivider = show }
        fun showLastDivider(show: Boolean) = apply { showLastDivider = show }
        fun build() = GridItemDecoration(size, color, showHeadDivider, showLastDivider)
    }
}
