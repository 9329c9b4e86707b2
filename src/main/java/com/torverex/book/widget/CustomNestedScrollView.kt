/*
 * Passes each scroll change to one optional listener, after NestedScrollView has handled it.
 */
package com.torverex.book.widget

import android.content.Context
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

class CustomNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    /**
     * Holds a single listener; each call to setOnCustomScrollChanged replaces the previous one.
     */
    private var scrollListener: OnScrollChanged? = null

    override fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int) {
        super.onScrollChanged(x, y, oldX, oldY)
        scrollListener?.onScrollChanged(x, y, oldX, oldY)
    }

    interface OnScrollChanged {
        // 监听滚动
        fun onScrollChanged(x: Int, y: Int, oldX: Int, oldY: Int)
    }

    fun setOnCustomScrollChanged(onScrollChanged: OnScrollChanged) {
        this.scrollListener = onScrollChanged
    }
}
