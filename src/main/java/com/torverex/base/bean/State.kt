/*
 * Three integer codes for the load start, end and failure states.
 */
package com.torverex.base.bean

/**
 * State 的常量用于表示不同的加载状态
 */
object State{
    const val LOADING_START = 1
    const val LOADING_END = 2
    const val LOADING_FAILED = 3
}
