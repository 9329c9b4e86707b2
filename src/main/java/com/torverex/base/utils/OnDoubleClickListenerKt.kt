/*
 * Kotlin shortcuts that wrap a lambda in the throttled listeners, or in a DoubleClickHelper check.
 */
package com.torverex.base.utils

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * crossinline is required because block is called from inside an anonymous object, not directly in
 * the inlined body.
 */
inline fun View.setOnDoubleClick(crossinline block: () -> Unit) {
    setOnClickListener(object : OnDoubleClickListener() {
        override fun onDoubleClick(view: View) {
            block()
        }
    })
}

/**
 * Installs an OnDoubleItemClickListener, so a null item at the clicked position skips block.
 */
inline fun <T> BaseQuickAdapter<T, *>.setOnDoubleItemClick(crossinline block: (adapter: BaseQuickAdapter<*, *>, T, position: Int) -> Unit) {
    setOnItemClickListener(object : OnDoubleItemClickListener<T>() {
        override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, t: T, position: Int) {
            block(adapter, t, position)
        }
    })
}

inline fun runIfNotDoubleClick(crossinline block: () -> Unit) {
    // Runs block only when DoubleClickHelper.isDoubleClick() returns false.
    if (DoubleClickHelper.isDoubleClick()) return
    block()
}
