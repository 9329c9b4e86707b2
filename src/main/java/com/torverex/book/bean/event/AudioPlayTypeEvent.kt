package com.torverex.book.bean.event

/**
 * 改变播放类型事件
 */
class AudioPlayTypeEvent(val type: Int) {

}
