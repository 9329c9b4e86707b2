/*
 * Drives CourseDetailActivity with Robolectric and checks price, tabs, activation by code, an
 * expired purchase, the bookshelf, sharing and back navigation. open starts the screen for a
 * course id, records its controller and waits until the course name shows. tearDown takes every
 * recorded screen through pause, stop and destroy. Tab pages are found by the tags f0, f1 and f2
 * once selected, and lock states come from the top-level locks function in this package.
 */
package com.torverex.book.module.course

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.course.pay.CoursePayActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class CourseDetailTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
    }

    /**
     * Holds the controller of every screen open has started, in order, so tearDown can close each
     * one.
     */
    private val opened = mutableListOf<ActivityController<*>>()

    /** Screens left open would go on taking the sign-ins of the next tests. */
    @After
    fun tearDown() {
        // Each screen goes through pause, stop and destroy in lifecycle order. JUnit makes a new
        // instance for each test, so the list only ever holds the current test's screens.
        opened.forEach { it.pause().stop().destroy() }
    }

    private fun open(id: Long): CourseDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java).putExtra("id", id)
        val activity = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().also { opened.add(it) }.get()
        // Waits until the course name is shown, the sign that the detail request has answered.
        until { activity.findViewById<TextView>(R.id.tv_name).text.isNotEmpty() }
        return activity
    }

    /** The catalog tab's lessons with whether each shows the lock. */
    private fun locks(activity: CourseDetailActivity): Map<String, Boolean> {
        // Selecting tab 1 makes ViewPager2 create the catalog page, tagged f1, whose view is
        // waited for before reading.
        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        until { activity.supportFragmentManager.findFragmentByTag("f1")?.view != null }
        // Resolves by argument type to the file-level locks(RecyclerView), not to this method.
        return locks(activity.supportFragmentManager.findFragmentByTag("f1")!!.requireView().findViewById<RecyclerView>(R.id.rv_list))
    }

    private fun dialogView(activity: CourseDetailActivity): View {
        // Waits for a DialogFragment with a created view, then takes the last one in the fragment
        // manager's list.
        until { activity.supportFragmentManager.fragments.any { it is DialogFragment && it.view != null } }
        return activity.supportFragmentManager.fragments.last { it is DialogFragment }.requireView()
    }

    @Test
    fun freeCourseShowsItsIntroductionCommentsAndRelatedCourses() {
        val activity = open(2001)
        assertEquals("免费", activity.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_activating).visibility)
        val introduce = activity.supportFragmentManager.findFragmentByTag("f0")!!.requireView()
        assertEquals("李老师", introduce.findViewById<TextView>(R.id.tv_teacher_name).text.toString())
        val comments = introduce.findViewById<RecyclerView>(R.id.rv_comment)
        until { comments.adapter!!.itemCount == 1 }

        activity.findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        until { activity.supportFragmentManager.findFragmentByTag("f2")?.view != null }
        val related = activity.supportFragmentManager.findFragmentByTag("f2")!!.requireView().findViewById<RecyclerView>(R.id.rv_list)
        until { related.childCount == 2 }
        assertEquals(listOf("托福听力精讲", "雅思写作"), (0 until 2).map { related.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() })
    }

    @Test
    fun activationByCardCodeUnlocksThePaidCourse() {
        TestBackend.signIn("13912345678")
        val activity = open(2002)
        tap(activity.findViewById<View>(R.id.tv_activating))
        // A wrong code comes first, so the later unlock can be credited to the right code: the
        // error toast appears and the lesson stays locked.
        var dialog = dialogView(activity)
        dialog.findViewById<EditText>(R.id.et_code).setText("WRONG1")
        tap(dialog.findViewById<View>(R.id.tv_define))
        until { ShadowToast.getTextOfLatestToast() == "激活码无效" }
        assertTrue(locks(activity).getValue("讲座题精练"))

        tap(activity.findViewById<View>(R.id.tv_activating))
        // The dialog view is looked up again rather than reusing the first one.
        dialog = dialogView(activity)
        dialog.findViewById<EditText>(R.id.et_code).setText("ACT2002A1")
        tap(dialog.findViewById<View>(R.id.tv_define))
        // A successful activation hides the activation entry, and waiting on that marks the
        // request as done before the toast is read.
        until { activity.findViewById<View>(R.id.tv_activating).visibility == View.GONE }
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast())
        // The lock is polled until the lesson opens instead of being read once, since the catalog
        // may update after the activation.
        until { locks(activity)["讲座题精练"] == false }
    }

    @Test
    fun expiredPurchaseShowsTheNotice() {
        TestBackend.signIn("13912345678")
        val activity = open(2005)
        // Course 2005 must show this notice dialog by itself, with no tap.
        assertEquals("购买课程已过期", dialogView(activity).findViewById<TextView>(R.id.tv_message).text.toString())
    }

    @Test
    fun bookshelfTakesFreeCoursesAndAsksToBuyPaidOnes() {
        TestBackend.signIn("13912345678")
        // For a free course, adding to the bookshelf hides sl_favorite and shows a toast. For a
        // paid course, the same tap shows a dialog whose confirm button leads to the pay screen.
        val free = open(2004)
        tap(free.findViewById<View>(R.id.tv_favorite))
        until { free.findViewById<View>(R.id.sl_favorite).visibility == View.GONE }
        assertEquals("已加入书架", ShadowToast.getTextOfLatestToast())

        val paid = open(2002)
        tap(paid.findViewById<View>(R.id.tv_favorite))
        val dialog = dialogView(paid)
        assertEquals("购买后才能查看", dialog.findViewById<TextView>(R.id.tv_message).text.toString())
        tap(dialog.findViewById<View>(R.id.tv_define))
        assertEquals(CoursePayActivity::class.java.name, shadowOf(paid).nextStartedActivity.component!!.className)
    }

    @Test
    fun shareCopiesTheCourseLinkAndBackFromTheOnlyScreenGoesHome() {
        val activity = open(2001)
        tap(activity.getTitleBar()!!.rightView)
        tap(dialogView(activity).findViewById<View>(R.id.tv_copy))
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Only the end of the copied link is checked, so the test does not depend on the base URL.
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.endsWith("course-details?courseId=2001"))
        // the only screen: back opens the main screen
        activity.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
