/*
 * Click listener that calls onDoubleClick at most once per 500 ms. The flag is in the companion,
 * so one click locks all instances, and the view's postDelayed clears it.
 */
package com.torverex.base.utils

import android.view.View

abstract class OnDoubleClickListener: View.OnClickListener {
    companion object {
        private var enabled = true
    }

    abstract fun onDoubleClick(view: View)

    override fun onClick(view: View) {
        // 500毫秒内只响应一次点击
        if (enabled) {
            enabled = false
            // The reset runs through the view's message queue, on the same thread as onClick.
            view.postDelayed({ enabled = true }, 500)
            onDoubleClick(view)
        }
    }
}
