/*
 * Draws a one-pixel horizontal line under every visible row of a RecyclerView. getItemOffsets
 * reserves one pixel below each item, and onDraw paints a rectangle into that gap. The rectangle
 * is inset by the list's own padding plus the configured start and end margins. The nested Build
 * turns colour and dimension resource IDs into actual values before constructing the decoration.
 */
package com.torverex.book.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView
import com.torverex.base.utils.ResourcesUtils

/**
 * 列表分割线：每一项下方一条 1px 的线，左右可留边距。
 */
class ListDivider private constructor(color: Int, private val paddingStart: Int, private val paddingEnd: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Reserving the pixel puts the line in its own gap, so it never covers the next row's
        // content.
        outRect.bottom = 1
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // Example: a 1080 px list with no padding, paddingStart 48 and paddingEnd 0 gives a
            // line from x 48 to 1080, between child.bottom and child.bottom + 1.
            c.drawRect((parent.paddingLeft + paddingStart).toFloat(), child.bottom.toFloat(),
                (parent.width - parent.paddingRight - paddingEnd).toFloat(), child.bottom + 1f, paint)
        }
    }

    class Build {
        /**
         * Left at 0 the paint colour is fully transparent, so setColor2 must be called for the
         * line to show.
         */
        private var color = 0
        private var paddingStart = 0
        private var paddingEnd = 0

        fun setColor2(@ColorRes id: Int) = apply { color = ResourcesUtils.getColorById(id) }

        fun setPaddingStart(@DimenRes id: Int) = apply { paddingStart = ResourcesUtils.getDimenPixelSize(id) }

        fun setPaddingEnd(@DimenRes id: Int) = apply { paddingEnd = ResourcesUtils.getDimenPixelSize(id) }

        fun build() = ListDivider(color, paddingStart, paddingEnd)
    }
}
