package com.torverex.book.mall

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.dialog.BaseDialog
import com.torverex.book.idle
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Screens driven as a user would: taps, with the main looper idled while the backend stand-in answers. */
object Ui {

    private val opened = mutableListOf<ActivityController<*>>()

    val app: Application get() = RuntimeEnvironment.getApplication()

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
    }

    /** Rows of a list (its item count also counts the empty view). */
    fun count(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.size

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    fun text(activity: Activity, id: Int) = text(activity.window.decorView, id)

    inline fun <reified T : BaseDialog> dialog(activity: FragmentActivity): T? {
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull { it.isShowing() }
    }
}
