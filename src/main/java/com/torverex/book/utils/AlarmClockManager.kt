/*
 * Holds the process-wide sleep-timer state in two forms. One is a CountDownTimer that ticks once a
 * second and pauses AudioPlayService when it ends. The other is a flag that the service reads
 * through isRunning so it stops after the current item. Both forms end in reset, which cancels the
 * timer, clears the flag and the chosen position, and publishes -1.
 */
package com.torverex.book.utils

import android.os.CountDownTimer
import androidx.lifecycle.MutableLiveData
import com.torverex.book.service.AudioPlayService

/**
 * 睡眠定时：倒计时结束时暂停播放，或在当前音频播放完时停止（由 AudioPlayService 查询 isRunning）。
 * remainingTimeData: -1 未开启，0 播完当前，其余为剩余毫秒。
 */
object AlarmClockManager {

    /** 选中的定时项在列表中的位置，0 为不开启 */
    var timerDuration = 0
        private set

    val remainingTimeData = MutableLiveData(-1L)

    private var stopAfterCurrent = false
    private var timer: CountDownTimer? = null

    fun setTimerDuration(position: Int) {
        timerDuration = position
    }

    fun startCountdown(millis: Long) {
        // Cancelling first means a second call replaces the running countdown, so two timers can
        // never both pause playback.
        timer?.cancel()
        timer = object : CountDownTimer(millis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                remainingTimeData.value = millisUntilFinished
            }

            override fun onFinish() {
                AudioPlayService.instance?.pauseAudio()
                reset()
            }
        }.start()
    }

    /** 播完当前音频后停止 */
    fun start() {
        stopAfterCurrent = true
        remainingTimeData.value = 0L
    }

    fun markStopped() {
        stopAfterCurrent = false
    }

    fun cancelTimer() {
        timer?.cancel()
        timer = null
    }

    fun isRunning(): Boolean = stopAfterCurrent

    fun reset() {
        cancelTimer()
        stopAfterCurrent = false
        timerDuration = 0
        remainingTimeData.value = -1L
    }
}
