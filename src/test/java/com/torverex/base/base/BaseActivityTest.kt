/*
 * Robolectric tests of three behaviours every BaseActivity shares: EventBus registration switched
 * on by the AutoTrack annotation, ActivityManager's count of open screens, and a loading dialog
 * driven by the view model. The two sample activities are identical apart from the annotation, so
 * each test isolates that one switch.
 */
package com.torverex.base.base

import android.content.Intent
import android.os.Looper
import app.resources.annotation.AutoTrack
import com.torverex.base.R
import com.torverex.base.utils.ActivityManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseActivityTest {

    /**
     * Has the same subscriber method as the tracked class, so a received value would show that
     * registration happened without the annotation.
     */
    class PlainActivity : BaseActivity<SimpleViewModel>() {
        var received: String? = null
        override fun getLayoutId() = R.layout.empty_list
        override fun handleIntent(intent: Intent) {}
        override fun initView() {}
        override fun loadData() {}

        @Subscribe
        fun onEvent(event: String) {
            received = event
        }
    }

    @AutoTrack
    class TrackedActivity : BaseActivity<SimpleViewModel>() {
        var received: String? = null
        override fun getLayoutId() = R.layout.empty_list
        override fun handleIntent(intent: Intent) {}
        override fun initView() {}
        override fun loadData() {}

        @Subscribe
        fun onEvent(event: String) {
            received = event
        }
    }

    @Test
    fun autoTrackActivitiesReceiveEventsUntilDestroyed() {
        // setup runs the full create-to-resume sequence, so the post right after it reaches the
        // activity only if registration happened by then.
        val controller = Robolectric.buildActivity(TrackedActivity::class.java).setup()
        EventBus.getDefault().post("hello")
        assertEquals("hello", controller.get().received)
        controller.destroy()
        // Unregistering on destroy keeps later posts from reaching a destroyed screen.
        assertFalse(EventBus.getDefault().isRegistered(controller.get()))
    }

    @Test
    fun activitiesWithoutAutoTrackAreNotRegistered() {
        val activity = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        EventBus.getDefault().post("hello")
        assertNull(activity.received)
    }

    @Test
    fun activityManagerCountsOpenActivitiesAndFinishesThemAll() {
        // The count is taken relative to its starting value because statics can keep activities
        // from earlier tests in the same JVM.
        val before = ActivityManager.activityCount
        val first = Robolectric.buildActivity(PlainActivity::class.java).setup()
        Robolectric.buildActivity(PlainActivity::class.java).setup()
        assertEquals(before + 2, ActivityManager.activityCount)
        first.destroy()
        assertEquals(before + 1, ActivityManager.activityCount)
        ActivityManager.finishAll()
        // finishAll clears the count to zero, including activities counted before this test began.
        assertEquals(0, ActivityManager.activityCount)
    }

    @Test
    fun loadingStateShowsAndHidesTheLoadingDialog() {
        val activity = Robolectric.buildActivity(PlainActivity::class.java).setup().get()
        activity.viewModel.startLoading()
        // The dialog shows and hides only after the main looper runs the queued work, so both
        // checks come after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.getLoadingDialog().isShowing())
        assertTrue(activity.getLoadingDialog().isAdded)
        activity.viewModel.finishLoading()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.getLoadingDialog().isShowing())
        assertFalse(activity.getLoadingDialog().isAdded)
    }
}
