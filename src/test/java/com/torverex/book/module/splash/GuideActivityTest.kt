/*
 * Checks the first-run privacy consent and guide pages, and that later runs go straight to the
 * main screen. The first_into flag in SpUtils links the runs: it stays false through consent and
 * is set only when the guide's last page is left. Once it is set, GuideActivity finishes at launch
 * and starts MainActivity. privacy waits for a showing consent dialog on every call, so it also
 * finds the second dialog that a refusal brings up.
 */
package com.torverex.book.module.splash

import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.torverex.base.adapter.GuideAdapter
import com.torverex.base.utils.SpUtils
import com.torverex.book.R
import com.torverex.book.dialog.PrivacyDialog
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {

    /**
     * Its started-activity queue is read by the tests; nextStartedActivity removes what it
     * returns, so each check sees the next start.
     */
    private val app = RuntimeEnvironment.getApplication()

    private fun launch() = Robolectric.buildActivity(GuideActivity::class.java).setup().get()

    private fun privacy(activity: GuideActivity): PrivacyDialog {
        // Takes the last showing PrivacyDialog, because a refusal brings up a second one.
        until { activity.supportFragmentManager.fragments.any { it is PrivacyDialog && it.isShowing() } }
        return activity.supportFragmentManager.fragments.filterIsInstance<PrivacyDialog>().last { it.isShowing() }
    }

    private fun title(dialog: PrivacyDialog) = dialog.rootView!!.findViewById<TextView>(R.id.tv_title).text.toString()

    @Test
    fun firstRunAsksForConsentShowsTheGuideThenOpensTheMainScreenAndLaterRunsGoStraightThere() {
        val activity = launch()
        var dialog = privacy(activity)
        assertEquals(app.getString(R.string.user_privacy_policy_title), title(dialog))
        // The dialog sits centred with the same margin on both sides.
        val decor = dialog.dialog!!.window!!.decorView
        assertEquals(decor.paddingLeft, decor.paddingRight)

        // Disagreeing asks once more; agreeing then leaves the guide.
        tap(dialog.rootView!!.findViewById<View>(R.id.btn_cancel))
        dialog = privacy(activity)
        // A first refusal replaces the policy title with the exit prompt.
        assertEquals(app.getString(R.string.user_privacy_policy_content_exit), title(dialog))
        tap(dialog.rootView!!.findViewById<View>(R.id.tv_define))
        assertFalse(dialog.isShowing())
        // Agreeing alone leaves first_into false; only leaving the guide sets it.
        assertFalse(SpUtils.getBoolean("first_into"))

        val pager = activity.findViewById<ViewPager>(R.id.vp_guide)
        assertEquals(3, pager.adapter!!.count)
        // Moves to the third page; pages[2] is the adapter's view for that page, where the start
        // button lives.
        pager.currentItem = 2
        tap((pager.adapter as GuideAdapter).pages[2].findViewById<View>(R.id.tv_start))
        assertTrue(SpUtils.getBoolean("first_into"))
        assertTrue(activity.isFinishing)
        assertEquals("com.torverex.book.module.main.MainActivity", shadowOf(app).nextStartedActivity.component!!.className)

        val second = launch()
        // With the flag set, a second launch finishes at once, starts the main screen and shows no
        // consent dialog.
        assertTrue(second.isFinishing)
        assertEquals("com.torverex.book.module.main.MainActivity", shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(second.supportFragmentManager.fragments.none { it is PrivacyDialog })
    }

    @Test
    fun disagreeingTwiceLeavesTheApp() {
        val activity = launch()
        tap(privacy(activity).rootView!!.findViewById<View>(R.id.btn_cancel))
        // The second privacy() call finds the follow-up dialog; refusing it finishes the screen,
        // starts nothing and leaves the flag false.
        tap(privacy(activity).rootView!!.findViewById<View>(R.id.btn_cancel))
        assertTrue(activity.isFinishing)
        assertFalse(SpUtils.getBoolean("first_into"))
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
