/*
 * Adapts a plain Kotlin lambda into a LiveData Observer that forwards each value.
 */
package com.torverex.base

import androidx.lifecycle.Observer

/**
 * LiveData 观察辅助类
 */
internal class BlockObserver<T>(
    private val block: (T) -> Unit
) : Observer<T> {
    override fun onChanged(value: T) {
        block(value)
    }
}
