/*
 * Checks buying course 2002. Without the WeChat app, the pay tap only shows a toast. With it, the
 * screen gets a charge, and the result screen waits until the backend marks that charge paid.
 * payScreen fetches the course from CourseRepository and passes it as the "object" extra. setUp
 * signs in before each test.
 */
package com.torverex.book.module.course

import android.content.Intent
import android.widget.TextView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.TestBackend.await
import com.torverex.book.installWechat
import com.torverex.book.model.repository.CourseRepository
import com.torverex.book.module.course.pay.CoursePayActivity
import com.torverex.book.module.course.pay.PayDetailActivity
import com.torverex.book.module.mine.order.OrderActivity
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoursePayTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
    }

    private fun payScreen(): CoursePayActivity {
        val course = await(CourseRepository.courseDetail(2002)).getOrThrow().data
        val intent = Intent(app, CoursePayActivity::class.java).putExtra("object", course)
        val screen = Robolectric.buildActivity(CoursePayActivity::class.java, intent).setup().get()
        assertEquals("托福听力精讲", screen.findViewById<TextView>(R.id.tv_name).text.toString())
        return screen
    }

    @Test
    fun payingNeedsTheWechatApp() {
        tap(payScreen().findViewById(R.id.tv_go_pay))
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun purchaseGoesUpToThePayRequestAndThePayResultWaitsForThePayment() {
        // Must come before the tap: the first test shows that without it the pay step stops at a
        // toast.
        installWechat()
        val screen = payScreen()
        tap(screen.findViewById(R.id.tv_go_pay))
        // chargeResult stays null until the charge request answers.
        until { screen.viewModel.chargeResult.value != null }
        val charge = screen.viewModel.chargeResult.value!!.getOrThrow().data
        assertTrue(charge.prepayId.isNotEmpty())

        // The result screen takes the charge log id as a String extra.
        val intent = Intent(app, PayDetailActivity::class.java).putExtra("id", charge.chargeLogId.toString())
        val result = Robolectric.buildActivity(PayDetailActivity::class.java, intent).setup().get()
        val status = result.findViewById<TextView>(R.id.tv_status)
        // Before payment, the result screen reports the order unpaid and the success text is
        // absent.
        until { ShadowToast.getTextOfLatestToast() == "订单未支付" }
        assertFalse(status.text == "恭喜购买成功")

        // Marking the charge paid on the backend lets the waiting result screen turn to success;
        // the purchase then also shows on the course detail.
        TestBackend.start().markPaid(charge.chargeLogId.toString())
        until { status.text == "恭喜购买成功" }
        assertTrue(result.findViewById<TextView>(R.id.tv_order).text.isNotEmpty())
        assertTrue(await(CourseRepository.courseDetail(2002)).getOrThrow().data.isBuy)
        tap(result.findViewById(R.id.tv_next))
        // The order list is started through the application, so the started activity is read from
        // the app's shadow; the result screen finishes after the tap.
        assertEquals(OrderActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(result.isFinishing)
    }
}
