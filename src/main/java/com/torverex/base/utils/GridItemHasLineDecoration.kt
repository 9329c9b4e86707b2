/*
 * Spaces grid items by dividerSize on every side and draws a 1-pixel horizontal line under each
 * visible row except the last. spanCount must be set to a positive value before layout, since it
 * is used as a divisor. The paint and its color resource are created lazily on first use.
 */
package com.torverex.base.utils

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.torverex.base.R

class GridItemHasLineDecoration : RecyclerView.ItemDecoration() {

    var spanCount: Int = 0
    var dividerSize: Int = 0

    private val mPaint: Paint by lazy {
        Paint().apply {
            isAntiAlias = true
            color = ResourcesUtils.getColorById(R.color.C_ECECEC)
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount

        outRect.left = dividerSize - column * dividerSize / spanCount
        outRect.right = (column + 1) * dividerSize / spanCount

        outRect.top = dividerSize
        outRect.bottom = dividerSize
    }

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)

        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            // i counts visible children, not adapter positions. Example: 7 children, spanCount 3:
            // 7 - i > 3 keeps i 0 to 3, and i % 3 == 0 picks 0 and 3, so lines go under the first
            // two rows.
            if (childCount - i > spanCount) {
                if (i % spanCount == 0) {
                    //画下横线
                    canvas.drawRect(
                        dividerSize.toFloat(),
                        (child.bottom + dividerSize).toFloat(),
                        (parent.right - dividerSize).toFloat(),
                        (child.bottom + dividerSize + 1).toFloat(),
                        getPaint()
                    )
                }
            }
        }
    }

    fun getPaint(): Paint {
        return mPaint
    }
}
