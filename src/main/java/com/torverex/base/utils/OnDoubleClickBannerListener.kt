/*
 * Throttles banner clicks so that onClickBanner runs at most once per 500 ms. The lock is a
 * companion flag, so a click on any banner using this class blocks every other one until a Timer
 * thread clears it.
 */
package com.torverex.base.utils

import com.youth.banner.listener.OnBannerListener
import java.util.Timer
import kotlin.concurrent.schedule

abstract class OnDoubleClickBannerListener<T>: OnBannerListener<T> {
    companion object {
        /**
         * Volatile because the Timer thread writes it and the click thread reads it.
         */
        @Volatile
        private var enabled = true
    }

    abstract fun onClickBanner(t:T, position: Int)

    override fun OnBannerClick(t: T, position: Int) {
        // 500毫秒内只响应一次点击
        if (enabled) {
            enabled = false
            val timer = Timer()
            timer.schedule(500) {
                enabled = true
                // Cancelling ends the Timer's thread once the one-shot task has run.
                timer.cancel()
            }
            onClickBanner(t, position)
        }
    }
}
