/*
 * Hosts the find tab's fragment in a plain activity and checks its content and where its taps
 * lead: the hot blocks, the sections per top category, course search, the audio category and a
 * course's detail. Each tap is followed by reading the next started intent and its extras, so each
 * check sees the intent its own tap produced.
 */
package com.torverex.book.module.find

import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.module.course.category.CourseCategoryActivity
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.search.SearchActivity
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FindFragmentTest {

    @Test
    fun findTabShowsHotBlocksAndSectionsAndOpensCourseSearchCategoryAndCourse() {
        TestBackend.fresh()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, FindFragment.newInstance()).commitNow()
        val list = activity.findViewById<RecyclerView>(R.id.rv_list)
        // Waits for more than one item in the main list before the hot row is read.
        until { list.adapter!!.itemCount > 1 }
        val hot = activity.findViewById<RecyclerView>(R.id.rv_hot)

        val titles = (0 until 4).map {
            // findViewByPosition gives null for items that are not laid out, and toString on that
            // null gives the text "null"; only the first title is asserted.
            hot.layoutManager!!.findViewByPosition(it)?.findViewById<TextView>(R.id.tv_title)?.text.toString()
        }
        assertEquals("精品视频课程", titles[0])
        // Sections per top category: a title row followed by its courses.
        val other = list.adapter as FindOtherAdapter
        assertEquals(listOf("英语课程", "少儿课程"), other.data.filter { it.isHeader }.map { it.note })

        tap(activity.findViewById(R.id.tv_search))
        val search = shadowOf(activity).nextStartedActivity
        assertEquals(SearchActivity::class.java.name, search.component!!.className)
        // The search screen gets an Int "type" extra of 3 from this tap.
        assertEquals(3, search.getIntExtra("type", 0))

        tap(activity.findViewById(R.id.iv_audio))
        val category = shadowOf(activity).nextStartedActivity
        assertEquals(CourseCategoryActivity::class.java.name, category.component!!.className)
        assertEquals("audio_id", category.getStringExtra("type"))

        // The first non-header item is the first course. Its adapter position adds
        // headerLayoutCount, and it is scrolled into view and bound before the tap.
        val firstCourse = other.data.indexOfFirst { !it.isHeader }
        list.scrollToPosition(firstCourse + other.headerLayoutCount)
        until { list.findViewHolderForAdapterPosition(firstCourse + other.headerLayoutCount) != null }
        tap(list.findViewHolderForAdapterPosition(firstCourse + other.headerLayoutCount)!!.itemView)
        val detail = shadowOf(activity).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen must receive that same course's id as a Long extra.
        assertEquals(other.data[firstCourse].course!!.id, detail.getLongExtra("id", 0))
    }
}
