package com.torverex.book.bean.event

/**
 * 声音播放状态
 */
object AudioPlayState {
    // 错误
    const val ERROR = -1
    // 开始播放
    const val PLAY = 1
    // 暂停播放
    const val PAUSE = 2
    // 停止播放
    const val STOP = 3
    // 自动播放结束
    const val AUTO_COMPLETE = 4
}
