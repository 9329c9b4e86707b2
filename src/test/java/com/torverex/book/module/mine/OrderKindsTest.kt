/*
 * Opens OrderActivity for a signed-in user and checks that pressing back starts MainActivity. For
 * tabs 1 to 3 (e-book, course and other orders), it waits for the tab's single row, taps it, and
 * checks which detail activity starts. It then builds that detail from the intent and waits for
 * the order number. After tapping copy, it checks the clipboard; for the e-book and course
 * details, it also taps the item and checks the screen that opens. Finally, it clears the
 * clipboard and checks that the VIP row's own copy button copies the same number.
 */
package com.torverex.book.module.mine

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torverex.base.base.BaseListFragment
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.module.book.ebook.EBookDetailActivity
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.mine.order.OrderActivity
import com.torverex.book.module.mine.order.OrderCourseFragment
import com.torverex.book.module.mine.order.detail.OrderCourseDetailActivity
import com.torverex.book.module.mine.order.detail.OrderEbookDetailActivity
import com.torverex.book.module.mine.order.detail.OrderVipDetailActivity
import com.torverex.book.module.mine.order.ebook.OrderEbookFragment
import com.torverex.book.module.mine.order.other.OrderOtherFragment
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OrderKindsTest {

    @Test
    fun backGoesHomeAndEBookCourseAndVipOrdersEachOpenTheirDetailWhichCopiesTheNumberAndOpensTheItem() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        val orders = Robolectric.buildActivity(OrderActivity::class.java, Intent()).setup().get()
        // Each Triple holds the tab's list fragment, the detail screen its row opens, and the
        // order number that detail shows.
        val kinds = listOf(
            Triple(OrderEbookFragment::class.java, OrderEbookDetailActivity::class.java, "202401150900000005"),
            Triple(OrderCourseFragment::class.java, OrderCourseDetailActivity::class.java, "202405101000009001"),
            Triple(OrderOtherFragment::class.java, OrderVipDetailActivity::class.java, "202401010800000101"),
        )
        // There are only two pairs, so the third, VIP, pass finds nothing at index 2 and skips the
        // item tap.
        val opens = listOf(R.id.cl_book to EBookDetailActivity::class.java, R.id.cl_course to CourseDetailActivity::class.java)
        orders.onBackPressed()
        // Back from the order screen starts MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted()?.component?.className)
        kinds.forEachIndexed { i, (tab, screen, number) ->
            orders.findViewById<TabLayout>(R.id.tab_layout).getTabAt(i + 1)!!.select()
            // The fragment is found by class each time and cast so its adapter can be read; it is
            // null until the tab creates it.
            fun list() = orders.supportFragmentManager.fragments.firstOrNull { tab.isInstance(it) } as BaseListFragment<*, *>?
            until("${tab.simpleName} rows") { list()?.adapter?.data?.size == 1 }
            tap(list()!!.requireView().findViewById<RecyclerView>(R.id.rv_list).row(0))
            val open = nextStarted()!!
            assertEquals(screen.name, open.component!!.className)
            // The detail is built from the intent the row started, so its extras choose which
            // order loads.
            val detail = Robolectric.buildActivity(screen, open).setup().get()
            until("${screen.simpleName} $number") { detail.findViewById<TextView>(R.id.tv_order).text == number }
            tap(detail.findViewById(R.id.iv_copy))
            assertEquals(number, detail.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text.toString())
            // For example, i = 0 taps cl_book and expects EBookDetailActivity, and i = 1 taps
            // cl_course and expects CourseDetailActivity.
            opens.getOrNull(i)?.let { (item, next) ->
                tap(detail.findViewById(item))
                assertEquals(next.name, nextStarted()?.component?.className)
            }
        }
        // a VIP order's row copies its number too
        val clipboard = orders.getSystemService(ClipboardManager::class.java).apply { setPrimaryClip(ClipData.newPlainText(null, "")) }
        val vip = orders.supportFragmentManager.fragments.filterIsInstance<OrderOtherFragment>().single().requireView()
        // The copy button sits inside row 0 of the VIP list, not on a detail screen.
        tap(vip.findViewById<RecyclerView>(R.id.rv_list).row(0).findViewById(R.id.tv_copy_sn))
        assertEquals("202401010800000101", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
