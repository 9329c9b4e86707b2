package com.torverex.book.bean.event

import com.torverex.book.bean.AudioBean

/**
 * 声音播放状态改变的事件总线
 */
data class AudioPlayStateEvent(val state: Int, val audioBean: AudioBean)
