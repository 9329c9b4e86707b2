/*
 * Drives the book and course order screens under Robolectric against the test backend, with one
 * signed-in user per test. Each test opens OrderActivity with a type extra and uses bookTab to
 * wait until one status tab has loaded exactly the expected order ids, in order. It then taps row
 * buttons, answers dialogs, and checks the toasts, the list contents, the clipboard and the next
 * started screen. Detail and picker screens are built by hand from the intent the list recorded,
 * because Robolectric records started activities instead of launching them.
 */
package com.torverex.book.module.mine

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.idle
import com.torverex.book.lastToast
import com.torverex.book.model.repository.OrderRepository
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.mall.pay.BookPayActivity
import com.torverex.book.module.mine.address.AddressActivity
import com.torverex.book.module.mine.order.OrderActivity
import com.torverex.book.module.mine.order.OrderListActivity
import com.torverex.book.module.mine.order.book.OrderBookAllFragment
import com.torverex.book.module.mine.order.book.OrderBookFragment
import com.torverex.book.module.mine.order.detail.BookOrderDetailActivity
import com.torverex.book.module.mine.order.detail.OrderDetailActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class OrderTest {

    /**
     * Runs before every test, so each one begins from TestBackend.fresh() and the same signed-in
     * number.
     */
    @Before
    fun signIn() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
    }

    /**
     * The type extra is the only input; the tests pair type 3 with the status-2 tab, type 1 with
     * status 0 and type 0 with status -1.
     */
    private fun orders(type: Int): OrderActivity =
        Robolectric.buildActivity(OrderActivity::class.java, Intent().putExtra("type", type)).setup().get()

    /** The book order tab of [status], once it has shown the orders [ids]. */
    private fun OrderActivity.bookTab(status: Int, vararg ids: Long): OrderBookFragment {
        // Looks through every OrderBookAllFragment's child fragments for the OrderBookFragment of
        // this status that has a view, so a tab not yet created counts as absent. Being a local
        // function, each call reads the fragment managers again.
        fun tab() = supportFragmentManager.fragments.filterIsInstance<OrderBookAllFragment>()
            .flatMap { it.childFragmentManager.fragments }.filterIsInstance<OrderBookFragment>()
            .firstOrNull { it.status == status && it.view != null }
        // The ids are compared as a list, so order and duplicates count: bookTab(3, 4L, 3L) does
        // not match 3 then 4, and bookTab(2) with no ids waits for an empty list. A null at any
        // step, before the tab or its adapter exists, keeps the wait going.
        until("orders ${ids.toList()} of status $status") { tab()?.adapter?.data?.map { it.id } == ids.toList() }
        // Looked up a second time; the condition above can only hold while tab() returns a
        // fragment.
        return tab()!!
    }

    /**
     * Text of the first item of the primary clip; the !! fails the test if nothing has been
     * copied.
     */
    private fun clip() = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager::class.java)
        .primaryClip!!.getItemAt(0).text.toString()

    /**
     * Row [position] of this tab's rv_list, found through the shared RecyclerView row helper.
     */
    private fun OrderBookFragment.row(position: Int) = requireView().findViewById<RecyclerView>(R.id.rv_list).row(position)

    @Test
    fun aShippedOrderIsReceivedThenDeletedFromTheFinishedOnes() {
        val orders = orders(3)
        // The status-2 tab starts with order 3 alone.
        val shipped = orders.bookTab(2, 3L)
        tap(shipped.row(0).findViewById<View>(R.id.tv_go_next))
        // answer is given the button label 确认收货 for the dialog that the tap opens.
        orders.answer("确认收货")
        until("received") { lastToast() == "已确认收货" }
        // With no ids, this waits until the received order has left the status-2 list.
        orders.bookTab(2)

        // Selects index 4 of the outer TabLayout, where the status-3 list lives; single() fails if
        // more than one OrderBookAllFragment is attached.
        orders.supportFragmentManager.fragments.filterIsInstance<OrderBookAllFragment>().single()
            .requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(4)!!.select()
        // The received order 3 now follows order 4, so row 1 below is order 3.
        val finished = orders.bookTab(3, 4L, 3L)
        tap(finished.row(1).findViewById<View>(R.id.tv_more))
        orders.answer("确定")
        until("deleted") { lastToast() == "删除成功" }
        // After the delete, only order 4 is left in the finished list.
        orders.bookTab(3, 4L)
    }

    @Test
    fun aListAnswerStillOnItsWayWhenTheListReloadsIsDropped() {
        val shipped = orders(3).bookTab(2, 3L)
        // a reload's answer, the order still shipped, waits for the main thread
        shipped.refreshData()
        idle()
        // The sleep gives the first reload's answer, which still lists order 3, time to arrive
        // before the order changes.
        Thread.sleep(1_000)
        // meanwhile the order is received elsewhere, and the list reloads again
        val receive = URL(TestBackend.start().baseUrl() + "/api/bookOrder/confirmReceive").openConnection() as HttpURLConnection
        // With doOutput set, HttpURLConnection sends a POST carrying the form body id=3.
        receive.doOutput = true
        receive.outputStream.use { it.write("id=3".toByteArray()) }
        // Reading responseCode sends the request and waits for it, so the backend has taken the
        // change before the second reload starts.
        assertEquals(200, receive.responseCode)
        shipped.refreshData()
        // Passes once the list is empty, which is what the second reload's answer, without order
        // 3, produces.
        until("emptied") { shipped.adapter.data.isEmpty() }
    }

    @Test
    fun anUnpaidOrderTakesAnotherAddressShownInItsDetail() {
        // Type 1 opens on the unpaid tab, status 0, which holds only order 1.
        val orders = orders(1)
        val unpaid = orders.bookTab(0, 1L)
        tap(unpaid.row(0).findViewById<View>(R.id.tv_change_address))
        // The change-address tap starts AddressActivity for a result, and the picker is then built
        // from that same recorded intent.
        val pick = shadowOf(orders).nextStartedActivityForResult
        assertEquals(AddressActivity::class.java.name, pick.intent.component!!.className)
        val picker = Robolectric.buildActivity(AddressActivity::class.java, pick.intent).setup().get()
        // Waits for both addresses to load, then picks the second one (row 1).
        until("addresses") { picker.adapter.data.size == 2 }
        tap(picker.findViewById<RecyclerView>(R.id.rv_list).row(1))
        until("picked") { picker.isFinishing }
        // Hands the picker's result code and intent to the order screen, as the system would on
        // return; the address change follows from that result.
        shadowOf(orders).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        until("changed") { lastToast() == "修改地址成功" }

        // Tapping the row itself, rather than one of its buttons, opens the order detail.
        tap(unpaid.requireView().findViewById<RecyclerView>(R.id.rv_list).row(0))
        val open = nextStarted()!!
        assertEquals(BookOrderDetailActivity::class.java.name, open.component!!.className)
        val detail = Robolectric.buildActivity(BookOrderDetailActivity::class.java, open).setup().get()
        // The order number appearing shows the detail has loaded; the address must contain the
        // street picked above.
        until("detail") { detail.findViewById<TextView>(R.id.tv_order).text == "202404010900000001" }
        val address = detail.findViewById<TextView>(R.id.tv_address).text.toString()
        assertTrue(address, address.contains("世纪大道100号"))
        tap(detail.findViewById(R.id.tv_right))
        until("timed out") { lastToast() == "订单已超时" }
    }

    @Test
    fun aNewUnpaidOrdersDetailHasTheWholeDayLeft() {
        // Creates a new order through the repository and blocks on it with await; getOrThrow fails
        // the test on an error result.
        val order = await(OrderRepository.createBookOrder("", 1001, 1)).getOrThrow().data
        // start is given the application context, and nextStarted picks up the intent it sent.
        BookOrderDetailActivity.start(RuntimeEnvironment.getApplication(), order.id)
        val detail = Robolectric.buildActivity(BookOrderDetailActivity::class.java, nextStarted()!!).setup().get()
        // A just-made order shows 24 hours and 0 minutes left; the ?. lets the wait continue while
        // tv_order_close does not exist yet.
        until("countdown") { detail.findViewById<TextView>(R.id.tv_order_close)?.text == "剩24小时0分该笔订单自动关闭" }
    }

    @Test
    fun aRowCopiesItsNumberGoesOnToPayAndTracksItsParcel() {
        // The all tab (status -1) lists 4, 3, 2, 1 in that order, so row 3 is order 1 and row 1 is
        // order 3.
        val all = orders(0).bookTab(-1, 4L, 3L, 2L, 1L)
        tap(all.row(3).findViewById(R.id.tv_copy_sn))
        assertEquals("202404010900000001", clip())
        tap(all.row(3).findViewById(R.id.tv_go_next))
        val pay = nextStarted()!!
        assertEquals(BookPayActivity::class.java.name, pay.component!!.className)
        // getLongExtra falls back to 0, so a missing id extra fails this check.
        assertEquals(1L, pay.getLongExtra("id", 0))
        tap(all.row(1).findViewById(R.id.tv_query_logistics))
        val web = nextStarted()!!
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        // The tracking page URL must end with order 3's parcel number.
        assertTrue(web.getStringExtra("url")!!.endsWith("orderId=SF1234567890"))
    }

    @Test
    fun aShippedOrdersDetailCopiesTracksIsReceivedThenDeleted() {
        // Opens order 3's detail directly from an id extra, without going through the list.
        val open = Intent().putExtra("id", 3L)
        val detail = Robolectric.buildActivity(BookOrderDetailActivity::class.java, open).setup().get()
        // The left button reading 查看物流 shows the shipped order has loaded.
        until("detail") { detail.findViewById<TextView>(R.id.tv_left).text == "查看物流" }
        // The copy button sits inside the goods list, so it is looked up under rv_goods.
        tap(detail.findViewById<View>(R.id.rv_goods).findViewById(R.id.tv_copy_sn))
        assertEquals("202402010900000003", clip())
        tap(detail.findViewById(R.id.tv_left))
        assertTrue(nextStarted()!!.getStringExtra("url")!!.endsWith("orderId=SF1234567890"))
        tap(detail.findViewById(R.id.tv_right))
        detail.answer("确认收货")
        // Once receipt is confirmed, tv_more becomes visible; it is the delete button used next.
        until("received") { detail.findViewById<View>(R.id.tv_more).visibility == View.VISIBLE }
        tap(detail.findViewById(R.id.tv_more))
        detail.answer("确定")
        until("deleted") { lastToast() == "删除成功" && detail.isFinishing }
    }

    @Test
    fun theUnroutedCourseOrderListOpensAnOrderDetail() {
        // OrderListActivity lists course orders; for this user it shows only order 9001.
        val list = Robolectric.buildActivity(OrderListActivity::class.java).setup().get()
        until("course orders") { list.adapter.data.map { it.id } == listOf(9001L) }
        tap(list.findViewById<RecyclerView>(R.id.rv_list).row(0))
        val open = nextStarted()!!
        val detail = Robolectric.buildActivity(OrderDetailActivity::class.java, open).setup().get()
        until("order detail") { detail.findViewById<TextView>(R.id.tv_order).text == "202405101000009001" }
        assertEquals("少儿数学思维", detail.findViewById<TextView>(R.id.tv_name).text.toString())
        tap(detail.findViewById(R.id.iv_copy))
        assertEquals("202405101000009001", clip())
        // Tapping the included order block opens that course's detail screen.
        tap(detail.findViewById(R.id.include_order))
        assertEquals(CourseDetailActivity::class.java.name, nextStarted()?.component?.className)
    }
}
