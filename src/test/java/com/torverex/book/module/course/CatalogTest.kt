/*
 * Drives the course catalog fragment with Robolectric and reads each lesson's lock icon. It checks
 * that a paid course locks all but its trial lessons, and that the free and bought courses lock
 * none. The fragment gets its course as a sticky EventBus event, so catalog posts the detail
 * fetched from CourseRepository before adding the fragment, and setUp clears sticky events first.
 * lessonRows expands every chapter and maps lesson titles to their row views; locks turns that
 * into title-to-locked.
 */
package com.torverex.book.module.course

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseExpandNode
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.model.repository.CourseRepository
import com.torverex.book.module.course.catalog.CatalogFragment
import com.torverex.book.module.course.pay.CoursePayActivity
import com.torverex.book.module.course.player.audio.AudioCoursePlayActivity
import com.torverex.book.bean.AudioBean
import com.torverex.book.tap
import com.torverex.book.until
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Each lesson row of a catalog list by its title, all chapters opened by tapping them; a catalog
 * the course's reload replaces meanwhile gives fewer rows (read again).
 */
fun lessonRows(list: RecyclerView): Map<String, View> {
    // Waits for the adapter to hold more than one item before anything is read or tapped.
    until { (list.adapter?.itemCount ?: 0) > 1 }
    val adapter = list.adapter as BaseNodeAdapter
    // Scrolls position p into view and waits until its view holder is bound, or until p falls past
    // the end because the data changed; in that case it returns null, which mapNotNull later
    // drops.
    fun row(p: Int): View? {
        list.scrollToPosition(p)
        until { p >= adapter.itemCount || list.findViewHolderForAdapterPosition(p) != null }
        return list.findViewHolderForAdapterPosition(p)?.itemView
    }
    var i = 0
    // The loop reads adapter.data.size again on every pass because expanding a chapter inserts its
    // lessons into data, so the size grows while the loop runs and the inserted items are visited
    // too.
    while (i < adapter.data.size) {
        val node = adapter.data[i]
        // Adapter positions are data indices shifted by headerLayoutCount; with one header, data
        // index 0 is at position 1.
        if (node is BaseExpandNode && !node.isExpanded) row(i + adapter.headerLayoutCount)?.let { tap(it) }
        i++
    }
    // Rows without a tv_item view are skipped. Each text maps to the TextView's parent, taken as
    // the whole row, and if two rows share a title, associate keeps the last one.
    return adapter.data.indices.mapNotNull { row(it + adapter.headerLayoutCount)?.findViewById<TextView>(R.id.tv_item) }
        .associate { it.text.toString() to it.parent as View }
}

/**
 * A lesson counts as locked only when its iv_status icon is VISIBLE; INVISIBLE and GONE both count
 * as open.
 */
fun locks(list: RecyclerView) = lessonRows(list).mapValues { it.value.findViewById<View>(R.id.iv_status).visibility == View.VISIBLE }

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp")
class CatalogTest {

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        // Sticky events stay in the default EventBus across tests, so a course posted by an
        // earlier test could otherwise reach the next fragment.
        EventBus.getDefault().removeAllStickyEvents()
    }

    /** The catalog tab as the course detail feeds it: the course comes as a sticky event. */
    private fun catalog(id: Long): Pair<FragmentActivity, RecyclerView> {
        // Posted before the fragment exists, so the course is already waiting as a sticky event
        // when the fragment is created.
        EventBus.getDefault().postSticky(await(CourseRepository.courseDetail(id)).getOrThrow().data)
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = CatalogFragment.newInstance()
        // commitNow runs the transaction at once, so requireView works on the next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host to fragment.requireView().findViewById(R.id.rv_list)
    }

    @Test
    fun paidCourseLocksAllButItsTrialLessonsWhichAloneArePlayed() {
        val (host, list) = catalog(2002)
        // Only the trial lesson is open; the other two show the lock.
        assertEquals(mapOf("讲座题概述（试听）" to false, "讲座题精练" to true, "对话题精练" to true), locks(list))
        // lessonRows is read again before each tap because the row views can be replaced between
        // taps.
        tap(lessonRows(list).getValue("讲座题精练"))
        assertEquals(CoursePayActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        tap(lessonRows(list).getValue("讲座题概述（试听）"))
        // Tapping a trial lesson starts the audio player, and the "list" extra holds only that
        // lesson, not the whole catalog.
        val player = shadowOf(host).nextStartedActivity
        assertEquals(AudioCoursePlayActivity::class.java.name, player.component!!.className)
        // getSerializableExtra(String) is deprecated on newer API levels; each element of the list
        // is cast to AudioBean to read its title.
        @Suppress("DEPRECATION")
        assertEquals(listOf("讲座题概述（试听）"), player.getSerializableExtra("list").let { it as List<*> }.map { (it as AudioBean).title })
    }

    @Test
    fun freeAndBoughtCoursesAreOpen() {
        assertEquals(mapOf("Hello" to false, "How are you" to false, "My name is" to false), locks(catalog(2001).second))
        assertEquals(mapOf("认识图形（试看）" to false, "数的规律" to false), locks(catalog(2003).second))
    }
}
