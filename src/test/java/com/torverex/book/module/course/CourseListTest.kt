/*
 * Checks course lists reached through their start helpers: the home "more" list, a book's course
 * resources, the category screen with one tab per category, and removal from the bookshelf. start
 * builds a plain FragmentActivity, lets the helper start the target from it, then builds the
 * target from the recorded intent. The tests therefore run with the real extras each helper sets.
 * names waits for a list to load and reads the course name of each bound row.
 */
package com.torverex.book.module.course

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.model.repository.CourseRepository
import com.torverex.book.module.course.category.CourseCategoryActivity
import com.torverex.book.module.course.list.CourseListActivity
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CourseListTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
    }

    private fun names(root: Activity, page: View = root.window.decorView): List<String> {
        val list = page.findViewById<RecyclerView>(R.id.rv_list)
        // Waits for bound child views as well as items, since childCount can lag behind the
        // adapter; only rows that are laid out are read.
        until { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_name).text.toString() }
    }

    private fun <T : Activity> start(type: Class<T>, starter: (Activity) -> Unit): T {
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        starter(from)
        // The helper must have started an activity, because its recorded intent is what the target
        // is built from.
        return Robolectric.buildActivity(type, shadowOf(from).nextStartedActivity).setup().get()
    }

    @Test
    fun moreCoursesFromHomeListTheTopQualityCourses() {
        val activity = start(CourseListActivity::class.java) { CourseListActivity.startWithoutId(it, "home", "精品课程") }
        assertEquals(listOf("英语口语入门", "托福听力精讲", "睡前故事"), names(activity))
    }

    @Test
    fun courseResourcesOfABookListTheBooksCourses() {
        val activity = start(CourseListActivity::class.java) { CourseListActivity.start(it, "book", 1006, "课程资源") }
        assertEquals(listOf("少儿数学思维"), names(activity))
    }

    @Test
    fun categoryScreenHasATabPerCategoryWithItsAudioCourses() {
        val activity = start(CourseCategoryActivity::class.java) { CourseCategoryActivity.start(it, "audio_id") }
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        until { tabs.tabCount == 2 }
        assertEquals("英语课程", tabs.getTabAt(0)!!.text.toString())
        // Called with no page, names searches the whole window and finds the first rv_list, the
        // one on the page for tab 0.
        assertEquals(listOf("托福听力精讲"), names(activity))
        // Moving the pager to page 1 creates the second page's fragment, tagged f1. Its own view
        // is then passed to names so that the right rv_list is read.
        activity.findViewById<ViewPager2>(R.id.view_pager).currentItem = 1
        until { activity.supportFragmentManager.findFragmentByTag("f1") != null }
        val page = activity.supportFragmentManager.findFragmentByTag("f1")!!.requireView()
        assertEquals(listOf("睡前故事"), names(activity, page))
    }

    @Test
    fun bookshelfCourseIsRemovedByLongPressAndConfirm() {
        TestBackend.signIn("13912345678")
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The fragment is hosted directly and told by name to show the bookshelf list.
        host.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, CourseListFragment.newInstanceByName("book_shelf")).commitNow()
        assertEquals(listOf("英语口语入门"), names(host))
        // A long press on the only row asks for confirmation in a DefaultDialog, and its confirm
        // button removes the course.
        host.findViewById<RecyclerView>(R.id.rv_list).getChildAt(0).performLongClick()
        until { host.supportFragmentManager.fragments.any { it is com.torverex.base.dialog.DefaultDialog } }
        val dialog = host.supportFragmentManager.fragments.first { it is com.torverex.base.dialog.DefaultDialog }
        tap(dialog.requireView().findViewById<TextView>(R.id.tv_define))
        // The empty-view text marks that the list has emptied; the repository is then queried to
        // confirm the backend holds no bookshelf course either.
        until { host.findViewById<TextView>(R.id.tv_empty)?.text == "暂无课程" }
        assertEquals(0, await(CourseRepository.bookshelfCourse(0)).getOrThrow().data.size)
    }
}
