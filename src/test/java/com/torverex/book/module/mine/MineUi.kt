package com.torverex.book.module.mine

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torverex.base.utils.DoubleClickHelper
import com.torverex.book.R
import com.torverex.base.utils.OnDoubleClickListener
import com.torverex.base.utils.OnDoubleItemClickListener
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Runs the main looper a frame at a time, with short sleeps for the backend's answers, until [done]
 * holds.
 */
internal fun until(what: String = "condition", done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/**
 * A user's taps come more than 500 ms apart: the app's click guards (one shared lock each, freed by
 * a delayed post, a timer or a clock check) are let go before every tap.
 */
private fun waitBetweenTaps() {
    for (c in listOf(OnDoubleClickListener::class.java, OnDoubleItemClickListener::class.java)) {
        c.getDeclaredField("enabled").apply { isAccessible = true }.setBoolean(null, true)
    }
    (DoubleClickHelper::class.java.getDeclaredField("lastClickTimes").apply { isAccessible = true }
        .get(DoubleClickHelper) as LongArray).fill(Long.MIN_VALUE / 2)
}

internal fun View.tap() {
    waitBetweenTaps()
    performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Taps (or long-presses) the row at [position] of a laid-out list, as a user would. */
internal fun RecyclerView.tapRow(position: Int, long: Boolean = false) {
    val row = row(position)
    waitBetweenTaps()
    if (long) row.performLongClick() else row.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** The laid-out row at [position] of a list, scrolled into view. */
internal fun RecyclerView.row(position: Int): View {
    (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
    until("row $position") { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps the button of the confirm dialog the screen shows that carries [label]. */
internal fun FragmentActivity.answer(label: String) {
    val dialog = supportFragmentManager.fragments.last().requireView()
    listOf(R.id.tv_define, R.id.btn_cancel).map { dialog.findViewById<TextView>(it) }
        .single { it.text.toString() == label }.tap()
}

/** The next activity the app started, or null. */
internal fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

internal fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
