package com.torverex.book.module.course

import android.os.Looper
import android.os.SystemClock
import android.view.View
import com.torverex.base.utils.OnDoubleClickListener
import java.time.Duration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * Runs the main looper until the condition holds (the requests run on other threads); the looper's
 * clock moves on with the wait, as it does on a device.
 */
fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (condition()) return
        if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
        Thread.sleep(20)
    }
}

private var lastTap = 0L

/**
 * A user's tap. The app's click guards drop a tap within 500 ms of the one before, by a clock
 * they keep across screens, and one of them waits for a delayed reset. Robolectric starts each
 * test's clock again and drops what was still pending, so the clock is moved past every earlier
 * tap (to the wall clock at least, as a device's clock runs on) and the dropped reset is done.
 */
fun tap(view: View) {
    val now = SystemClock.uptimeMillis()
    val floor = maxOf(lastTap, System.currentTimeMillis())
    if (now < floor) ShadowSystemClock.advanceBy(Duration.ofMillis(floor - now))
    OnDoubleClickListener::class.java.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    view.performClick()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    lastTap = SystemClock.uptimeMillis()
}
