/*
 * Detects rapid repeat calls by keeping the last two call times in one shared array, so both
 * methods record into the same history.
 */
package com.torverex.base.utils

import android.os.SystemClock

object DoubleClickHelper {
    /**
     * 数组的长度为需要判断的点击次数，此处为 2。
     */
    private val lastClickTimes = LongArray(2)

    fun isDoubleClick(): Boolean {
        // Shifts the older time left and stores the current time last. With times 1000 and 1300,
        // index 0 is 1000, and 1000 >= 1300 - 500 reports a double click.
        System.arraycopy(lastClickTimes, 1, lastClickTimes, 0, lastClickTimes.size - 1)
        lastClickTimes[lastClickTimes.size - 1] = SystemClock.uptimeMillis()
        return lastClickTimes[0] >= (SystemClock.uptimeMillis() - 500)
    }

    fun isDoubleClickWithin(interval: Long): Boolean {
        System.arraycopy(lastClickTimes, 1, lastClickTimes, 0, lastClickTimes.size - 1)
        lastClickTimes[lastClickTimes.size - 1] = SystemClock.uptimeMillis()
        return lastClickTimes[0] >= (SystemClock.uptimeMillis() - interval)
    }
}
