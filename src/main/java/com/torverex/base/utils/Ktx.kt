/*
 * Extension helpers callable from any object: UI work is posted to one lazily created main-thread
 * Handler, and background work goes to one lazily created single-thread executor.
 */
package com.torverex.base.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

private val singleExecutor: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

/** 在主线程执行 block */
fun Any.ktxRunOnUi(block: () -> Unit) {
    mainHandler.post(block)
}

/** 延迟 delayMillis 毫秒后在主线程执行 block */
fun Any.ktxRunOnUiDelay(delayMillis: Long, block: () -> Unit) {
    mainHandler.postDelayed(block, delayMillis)
}

/** 在单个后台线程上依次执行 block */
fun Any.ktxRunOnBgSingle(block: () -> Unit) {
    // There is only one background thread, so blocks run one at a time in submission order.
    singleExecutor.execute(block)
}
