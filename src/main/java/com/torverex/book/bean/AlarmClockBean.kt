/*
 * Alarm option made of a label, a type taken from the companion constants, and a value that
 * defaults to 0.
 */
package com.torverex.book.bean

data class AlarmClockBean(
    val name: String,
    val type: Int = TYPE_NORMAL_TIME,
    val value: Long = 0,
) {
    companion object {
        const val TYPE_NORMAL_TIME = 0
        const val TYPE_NONE = 1
        const val TYPE_CUSTOM = 2
        const val TYPE_CURRENT_FINISH = 3
    }
}
