package com.torverex.book.mall

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.dialog.BaseDialog
import com.torverex.base.utils.DoubleClickHelper
import com.torverex.book.TestBackend
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Screens driven as a user would: taps, with the main looper idled while the backend stand-in answers. */
object Ui {

    private val opened = mutableListOf<ActivityController<*>>()

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The backend as seeded, nobody signed in, and no click of an earlier test held against the first tap. */
    fun start() {
        TestBackend.start().reset()
        TestBackend.signOut()
        repeat(2) { DoubleClickHelper.isDoubleClick() }
        idle(1_000)
    }

    fun idle(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    }

    /** Idles until [done] holds (the answers arrive on OkHttp and coroutine threads). */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle(20)
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** A tap, past the 500 ms click guard of the one before. */
    fun tap(view: View) {
        idle(600)
        view.performClick()
        idle()
    }

    /** A tap on a list row; the rows' click guard is a 500 ms timer on the wall clock. */
    fun tapRow(list: RecyclerView, position: Int) {
        Thread.sleep(520)
        tap(row(list, position))
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().also { opened.add(it) }.get()

    /** Opens the screen the last action started, which must be [cls]. */
    fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return open(cls, intent)
    }

    fun startedNext(): String? = shadowOf(app).nextStartedActivity?.component?.className

    fun closeAll() {
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        shadowOf(app).clearNextStartedActivities()
        idle(600)
    }

    /** Rows of a list (its item count also counts the empty view). */
    fun count(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.size

    fun row(list: RecyclerView, position: Int): View = list.findViewHolderForAdapterPosition(position)!!.itemView

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    inline fun <reified T : BaseDialog> dialog(activity: FragmentActivity): T? {
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.isShowing() }
    }
}
