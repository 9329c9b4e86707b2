/*
 * Drives the cart, checkout and pay-result screens under Robolectric against TestBackend, starting
 * each test from a fresh backend and signing a phone number in before opening CartActivity.
 * Quantities are checked by reading the cart back through BookRepository, so each step waits with
 * until for the saved value rather than trusting the screen. Every screen a tap starts is taken
 * from the started-activity queue and opened with Ui.next. An activity result is passed back by
 * hand with receiveResult. After each test Ui.closeAll destroys the opened screens and empties
 * that queue.
 */
package com.torverex.book.mall

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.tencent.mm.opensdk.modelpay.PayResp
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.dialog.CartCountDialog
import com.torverex.book.idle
import com.torverex.book.lastToast
import com.torverex.book.mall.Ui.text
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.model.repository.OrderRepository
import com.torverex.book.module.mall.cart.CartActivity
import com.torverex.book.module.mall.pay.BookPayActivity
import com.torverex.book.module.mall.pay.BookPayDetailActivity
import com.torverex.book.module.mall.prepay.BookPrepayActivity
import com.torverex.book.module.mine.about.CustomerServiceActivity
import com.torverex.book.module.mine.address.AddressActivity
import com.torverex.book.module.mine.order.OrderActivity
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.wxapi.WXPayEntryActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Part 8: cart, order confirmation with an address pick, the pay screen and the pay result. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class CartTest {

    /**
     * The two-row cart that openCart waits for depends on each test starting from this fresh
     * backend state.
     */
    @Before
    fun setUp() { TestBackend.fresh() }

    /**
     * Destroys screens newest first and clears pending starts, so a leftover started intent cannot
     * satisfy the next test's Ui.next or startedNext.
     */
    @After
    fun tearDown() = Ui.closeAll()

    /**
     * Signs in before starting the activity so the cart loads for that account, then returns the
     * screen together with its list.
     */
    private fun openCart(phone: String): Pair<CartActivity, RecyclerView> {
        TestBackend.signIn(phone)
        CartActivity.start(Ui.app)
        val cart = Ui.next(CartActivity::class.java)
        val list = cart.findViewById<RecyclerView>(R.id.rv_list)
        // The list loads asynchronously, so without this wait the row(0) and row(1) lookups in the
        // tests could run against an empty list.
        until("cart") { list.adapter!!.itemCount == 2 }
        return cart to list
    }

    /**
     * Reads what the backend saved, in row order: the quantity test starts from [1, 2].
     */
    private fun quantities() = await(BookRepository.cartList()).getOrThrow().data.map { it.quantity }

    /** A touch presses the box before its click, which the select-all listener checks. */
    private fun press(box: CheckBox) {
        box.isPressed = true
        tap(box)
        // The box is released after the tap so it does not stay pressed for later taps.
        box.isPressed = false
    }

    @Test
    fun quantityStaysWithinTheStockAndTenAndOneLessThanOneAsksToDelete() {
        val (cart, list) = openCart("13912345678")
        // 托福词汇精选: 1 in the cart, 5 in stock
        for (q in 2..5) {
            tap(list.row(0).findViewById(R.id.tv_add))
            until("$q saved") { quantities() == listOf(q, 2) }
        }
        // A sixth add is over the stock of 5, so it only toasts and the row keeps showing 5.
        tap(list.row(0).findViewById(R.id.tv_add))
        assertEquals("库存不足", lastToast())
        until("5 shown") { text(list.row(0), R.id.tv_quantity) == "5" }
        // 伊索寓言: typed 25 becomes 10, and one more asks to contact the service
        tap(list.row(1).findViewById(R.id.tv_quantity))
        val count = Ui.dialog<CartCountDialog>(cart)!!
        // The field rewrites 25 to 10 as soon as it is typed, which the next line checks before
        // confirming.
        count.requireView().findViewById<EditText>(R.id.et_code).setText("25")
        assertEquals("10", count.requireView().findViewById<EditText>(R.id.et_code).text.toString())
        tap(count.requireView().findViewById(R.id.tv_define))
        until("10 saved") { quantities() == listOf(5, 10) }
        // At 10, one more add opens a dialog, and confirming it starts the customer service screen
        // instead of saving 11.
        tap(list.row(1).findViewById(R.id.tv_add))
        tap(Ui.dialog<DefaultDialog>(cart)!!.requireView().findViewById(R.id.tv_define))
        assertEquals(CustomerServiceActivity::class.java.name, Ui.startedNext())
        // below one: delete after a confirmation
        for (q in 4 downTo 1) {
            tap(list.row(0).findViewById(R.id.tv_reduce))
            until("$q saved") { quantities() == listOf(q, 10) }
        }
        // Reducing below one asks first, and confirming removes the row, leaving only [10].
        tap(list.row(0).findViewById(R.id.tv_reduce))
        tap(Ui.dialog<DefaultDialog>(cart)!!.requireView().findViewById(R.id.tv_define))
        until("row gone") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(10), quantities())
    }

    @Test
    fun selectAllTotalsMemberPricesForMembersOnly() {
        val (cart, _) = openCart("13912345678")
        // With the quantities 1 and 2 this cart starts with, 101.50 matches 45.50 + 2 × 28.00 at
        // non-member prices.
        press(cart.findViewById(R.id.cb_selected_all))
        assertTrue(text(cart, R.id.tv_total), text(cart, R.id.tv_total).endsWith("101.50"))
        Ui.closeAll()
        // a member: 39.90 + 25.00 instead of 45.50 + 28.00
        TestBackend.signIn("13987654321")
        await(BookRepository.addCart(1002)).getOrThrow()
        await(BookRepository.addCart(1005)).getOrThrow()
        val (member, _) = openCart("13987654321")
        press(member.findViewById(R.id.cb_selected_all))
        // 39.90 + 25.00 = 64.90, member prices only.
        assertTrue(text(member, R.id.tv_total), text(member, R.id.tv_total).endsWith("64.90"))
        // A second press clears every tick, so the total falls to 0.00.
        press(member.findViewById(R.id.cb_selected_all))
        assertTrue(text(member, R.id.tv_total).endsWith("0.00"))
    }

    @Test
    fun nothingTickedIsNotCheckedOutAndARowOpensItsBook() {
        val (cart, list) = openCart("13912345678")
        // With nothing ticked, checkout only toasts and starts no screen.
        tap(cart.findViewById(R.id.rl_pay))
        assertEquals("您还没有选择商品哦~", lastToast())
        // The name is read before the tap so the detail screen can be matched against it.
        val name = text(list.row(0), R.id.tv_name)
        tap(list.row(0))
        val book = Ui.next(BookDetailActivity::class.java)
        until("its book") { text(book, R.id.tv_name) == name }
    }

    @Test
    fun editModeDeletesTheTickedItem() {
        val (cart, list) = openCart("13912345678")
        // The title bar's right view switches to edit mode: the delete button appears and rows
        // hide their add button.
        tap(cart.getTitleBar()!!.rightView)
        assertEquals(View.VISIBLE, cart.findViewById<View>(R.id.tv_delete).visibility)
        assertEquals(View.GONE, list.row(0).findViewById<View>(R.id.tv_add).visibility)
        // Only row 0 is ticked, so after the confirmed delete the row holding quantity 2 remains.
        tap(list.row(0).findViewById(R.id.cb_selected))
        tap(cart.findViewById(R.id.tv_delete))
        tap(Ui.dialog<DefaultDialog>(cart)!!.requireView().findViewById(R.id.tv_define))
        until("deleted") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf(2), quantities())
    }

    @Test
    fun checkoutPicksAnAddressCreatesTheOrderAndThePayScreenCannotReachWeChat() {
        val (cart, _) = openCart("13912345678")
        press(cart.findViewById(R.id.cb_selected_all))
        tap(cart.findViewById(R.id.rl_pay))
        val prepay = Ui.next(BookPrepayActivity::class.java)
        until("confirmation") { text(prepay, R.id.tv_address) == "北京市北京市海淀区中关村大街1号" }
        assertTrue(text(prepay, R.id.tv_total_price).endsWith("101.50"))
        // pick the second address
        tap(prepay.findViewById(R.id.cl_address))
        // The address screen is started for a result, so its request is taken from the prepay
        // screen's shadow and opened separately.
        val request = shadowOf(prepay).nextStartedActivityForResult
        val addresses = Ui.open(AddressActivity::class.java, request.intent)
        val list = addresses.findViewById<RecyclerView>(R.id.rv_list)
        until("addresses") { list.adapter!!.itemCount == 2 }
        tap(list.row(1))
        // The two screens are built separately, so the picked address is handed back by hand using
        // the address screen's result code and intent.
        shadowOf(prepay).receiveResult(request.intent, shadowOf(addresses).resultCode, shadowOf(addresses).resultIntent)
        assertEquals("上海市上海市浦东新区世纪大道100号", text(prepay, R.id.tv_address))
        tap(prepay.findViewById(R.id.tv_pay))
        // peekPay leaves the intent in the queue so Ui.next on the next line can still take it.
        until("order created") { peekPay() }
        val pay = Ui.next(BookPayActivity::class.java)
        assertTrue(text(pay, R.id.tv_pay).endsWith("101.50"))
        // Creating the order empties the cart.
        assertTrue(quantities().isEmpty())
        // no WeChat here: the pay request is not sent
        tap(pay.findViewById(R.id.tv_go_pay))
        assertEquals("未安装微信", lastToast())
        // Leaving the pay screen asks for confirmation; confirming opens the order list and
        // finishes the pay screen.
        pay.onBackPressed()
        tap(Ui.dialog<DefaultDialog>(pay)!!.requireView().findViewById(R.id.tv_define))
        assertEquals(OrderActivity::class.java.name, Ui.startedNext())
        assertTrue(pay.isFinishing)
    }

    /**
     * Unlike nextStartedActivity in Ui.next, peekNextStartedActivity does not remove the intent
     * from the queue.
     */
    private fun peekPay() = shadowOf(Ui.app).peekNextStartedActivity()?.component?.className == BookPayActivity::class.java.name

    @Test
    fun payResultRoutesToTheOrderThatStaysUnpaidUntilMarkedPaid() {
        val server = TestBackend.start()
        TestBackend.signIn("13912345678")
        val order = await(OrderRepository.createBookOrder("", 1001, 1)).getOrThrow().data
        // the step that needs the WeChat app: the pay request gives the order its pay number
        val outOrderNo = await(OrderRepository.payBookOrder(order.id)).getOrThrow().data.outOrderNo
        // Built directly rather than through Ui.open, so Ui.closeAll does not destroy this screen.
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        entry.onResp(PayResp().apply {
            errCode = 0
            // Type 2 with the out order number routes to BookPayDetailActivity for that order.
            extData = "{\"type\":2,\"id\":\"$outOrderNo\"}"
        })
        assertTrue(entry.isFinishing)
        val detail = Ui.next(BookPayDetailActivity::class.java)
        // Waits in real time and then idles the looper, so whatever the detail screen scheduled
        // meanwhile has run while the order is still unpaid.
        Thread.sleep(2_500)
        idle(100)
        assertNotEquals("恭喜购买成功", text(detail, R.id.tv_status))
        // Only after markPaid does the status reach the success text.
        server.markPaid(outOrderNo)
        until("paid") { text(detail, R.id.tv_status) == "恭喜购买成功" }
        assertTrue(text(detail, R.id.tv_order_price).endsWith("32.00"))
        assertTrue(text(detail, R.id.tv_order).isNotEmpty())
        tap(detail.findViewById(R.id.tv_next))
        assertEquals(OrderActivity::class.java.name, Ui.startedNext())
        // a cancelled payment only says so
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get().onResp(PayResp().apply { errCode = -2 })
        idle()
        assertEquals("取消支付", lastToast())
        assertEquals(null, Ui.startedNext())
    }
}
