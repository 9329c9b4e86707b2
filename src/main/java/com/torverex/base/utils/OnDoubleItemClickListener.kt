/*
 * Item-click listener for BaseQuickAdapter that throttles taps to one per 500 ms through a
 * companion flag shared by every instance. It resolves the tapped item and passes it to
 * onItemDoubleClick.
 */
package com.torverex.base.utils

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import java.util.Timer
import kotlin.concurrent.schedule

abstract class OnDoubleItemClickListener<T>: OnItemClickListener {
    companion object {
        @Volatile
        private var enabled = true
    }

    abstract fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, t: T, position: Int)

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // 500毫秒内只响应一次点击，条目为空时不回调
        if (enabled) {
            enabled = false
            val timer = Timer()
            timer.schedule(500) {
                enabled = true
                timer.cancel()
            }
            // The lock is set before the lookup, so a tap on a null item still blocks clicks for
            // 500 ms. The item is cast to T without a check.
            adapter.getItem(position)?.let { onItemDoubleClick(adapter, it as T, position) }
        }
    }
}
