package com.torverex.book.audio

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.download.DownloadManager
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.idle
import com.torverex.book.row
import com.torverex.book.service.AudioPlayService
import com.torverex.book.tap
import com.torverex.book.utils.AlarmClockManager
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController

/** What the player and download tests share: a fresh app against the backend stand-in, and a user's taps. */
abstract class PlayerTestBase {

    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val activities = mutableListOf<ActivityController<*>>()
    protected var service: ServiceController<AudioPlayService>? = null

    @Before
    fun freshApp() {
        TestBackend.fresh()
        DownloadManager.instance = null
    }

    @After
    fun closeAll() {
        activities.reversed().forEach { it.pause().stop().destroy() }
        service?.destroy()
        AlarmClockManager.reset()
        // what the next test class in this sandbox must not inherit: the playing video and running downloads
        GSYVideoManager.releaseAllVideos()
        DownloadManager.instance?.pauseAll()
        DownloadManager.instance = null
        idle(600)
    }

    protected fun <T : Activity> openStarted(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().also { activities.add(it) }.get()
    }

    /** The host's part: create the service the app asked for and deliver its start. */
    protected fun runService(): AudioPlayService {
        service = Robolectric.buildService(AudioPlayService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        return service!!.get()
    }

    /** Confirms the app's DefaultDialog (mobile data, delete). */
    protected fun confirm(activity: FragmentActivity) =
        tap(activity.supportFragmentManager.fragments.filterIsInstance<DefaultDialog>().last().requireView().findViewById(R.id.tv_define))

    protected fun Activity.row(position: Int): View = findViewById<RecyclerView>(R.id.rv_list).row(position)

    protected fun icon(activity: Activity, id: Int) = icon(activity.window.decorView, id)

    protected fun icon(view: View, id: Int) = shadowOf(view.findViewById<ImageView>(id).drawable).createdFromResId
}
