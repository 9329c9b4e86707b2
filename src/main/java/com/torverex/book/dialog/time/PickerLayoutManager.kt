/*
 * The snap helper is attached only when the RecyclerView attaches this manager to a window, so
 * getSnapPosition can find a view only after that.
 */
package com.torverex.book.dialog.time

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 滚轮选择：竖向列表，停下时对齐到中间一项；选中项即对齐的那一项。
 * 列表的上下内边距让首尾两项也能滚到中间。
 */
class PickerLayoutManager(context: Context?) : LinearLayoutManager(context, VERTICAL, false) {

    private val snapHelper = LinearSnapHelper()

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        snapHelper.attachToRecyclerView(view)
    }

    /** 对齐在中间的一项的位置，没有时为 0 */
    fun getSnapPosition(): Int = snapHelper.findSnapView(this)?.let { getPosition(it) } ?: 0

    /**
     * Holds only the context; each build call makes a new manager.
     */
    class Builder(private val context: Context?) {
        fun build() = PickerLayoutManager(context)
    }
}
