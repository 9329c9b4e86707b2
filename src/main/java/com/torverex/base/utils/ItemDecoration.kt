/*
 * Adds spacing after each item along the list's direction, vertical for RecyclerView.VERTICAL and
 * horizontal for any other orientation value; includeEdge also puts spacing before the first item.
 */
package com.torverex.base.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemDecoration(
    private val spacing: Int,
    private val orientation: Int = RecyclerView.VERTICAL,
    private val includeEdge: Boolean = false
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val adapter = parent.adapter
        val itemCount = adapter?.itemCount ?: 0
        val itemPosition = parent.getChildAdapterPosition(view)
        if (orientation == RecyclerView.VERTICAL) {
            setVerticalOffsets(outRect, parent, itemCount, itemPosition)
        } else {
            setHorizontalOffsets(outRect, parent, itemCount, itemPosition)
        }
    }

    private fun setVerticalOffsets(outRect: Rect, parent: RecyclerView, itemCount: Int, itemPosition: Int) {
        if (includeEdge) {
            // Example with spacing 16 and includeEdge: position 0 gets 16 above and below, later
            // items 0 above and 16 below, so every gap and both ends measure 16. Without
            // includeEdge only the trailing 16 is set.
            if (itemPosition == 0) {
                outRect.top = spacing
            } else {
                outRect.top = 0
            }
            outRect.bottom = spacing
        } else {
            outRect.bottom = spacing
        }
    }

    private fun setHorizontalOffsets(outRect: Rect, parent: RecyclerView, itemCount: Int, itemPosition: Int) {
        if (includeEdge) {
            if (itemPosition == 0) {
                outRect.left = spacing
            } else {
                outRect.left = 0
            }
            outRect.right = spacing
        } else {
            outRect.right = spacing
        }
    }
}
