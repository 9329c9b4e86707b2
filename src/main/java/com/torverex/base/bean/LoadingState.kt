/*
 * Two singleton events that signal a load starting or finishing.
 */
package com.torverex.base.bean

/**
 * LoadingState 用于通知当前的加载状态
 */
sealed class LoadingState {
    object LoadingStart : LoadingState()
    object LoadingFinish : LoadingState()
}
