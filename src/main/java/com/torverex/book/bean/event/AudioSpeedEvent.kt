package com.torverex.book.bean.event

/**
 * 调节声音播放速度的事件总线
 */
class AudioSpeedEvent(val speed: Float) {

}
