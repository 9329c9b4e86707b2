/*
 * Buys a membership card through the VIP screen and checks that membership turns on only after the
 * backend marks the order paid. The test loads the three cards, picks the third, and creates a pay
 * order through the view model. It then feeds a successful WeChat answer to WXPayEntryActivity and
 * delivers the intent that screen starts to the VIP screen that is already open. Before markPaid,
 * the user must still not be a member; after it, the success toast and the validity text must
 * appear.
 */
package com.torverex.book.module.mine

import android.content.pm.ActivityInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.server.ApiUrls
import com.tencent.mm.opensdk.modelpay.PayResp
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.lastToast
import com.torverex.book.module.mine.vip.VipActivity
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
import com.torverex.book.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipTest {

    @Test
    fun aCardBoughtIsMembershipOnlyOnceTheServerHasItPaid() {
        // fresh() returns the server handle that later marks the order paid.
        val server = TestBackend.fresh()
        TestBackend.signIn("13912345678")
        // The controller is kept, not just the activity, so a new intent can be delivered to this
        // same screen later.
        val screen = Robolectric.buildActivity(VipActivity::class.java).setup()
        val vip = screen.get()
        val cards = vip.findViewById<RecyclerView>(R.id.rv_vip)
        until("cards") { cards.adapter!!.itemCount == 3 }
        // Row 2 is the third card; its price must contain 168, and the user is not yet a member.
        tap(cards.row(2))
        val price = cards.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.tv_card_price)
        assertTrue(price.text.toString(), price.text.contains("168"))
        assertEquals("您还不是会员", vip.findViewById<TextView>(R.id.tv_vip_text).text.toString())

        tap(vip.findViewById<View>(R.id.tv_protocol))
        assertEquals(ApiUrls.vipPolicyUrl, nextStarted()!!.getStringExtra("url"))
        tap(vip.findViewById<View>(R.id.btn_define))
        // The order LiveData stays null until the create-order call has answered.
        until("pay request") { vip.viewModel.orderLiveData.value != null }
        val order = vip.viewModel.orderLiveData.value!!.getOrThrow().data
        // A non-empty prepay id shows the backend created a WeChat pay order.
        assertTrue(order.prepayId.isNotEmpty())

        // WeChat's answer reaches its entry screen, on top, which starts the VIP screen with the order
        // number; being singleTask, the open VIP screen takes that intent (the system's part, played here)
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
            .onResp(PayResp().apply { errCode = 0; extData = "{\"type\":4,\"id\":\"${order.outOrderNo}\"}" })
        val back = nextStarted()!!
        // The started intent targets an activity declared singleTask, which is why it reaches the
        // open screen through newIntent rather than as a new instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, vip.packageManager.getActivityInfo(back.component!!, 0).launchMode)
        screen.newIntent(back)
        // The sleep gives the screen time to ask about the order while it is still unpaid, and
        // membership must still be off afterwards.
        Thread.sleep(1500)
        until("polled") { true }
        assertFalse(LoginUtils.getUserBean()!!.isVip)
        server.markPaid(order.outOrderNo)
        until("paid") { lastToast() == "支付成功" }
        assertTrue(LoginUtils.getUserBean()!!.isVip)
        assertTrue(vip.findViewById<TextView>(R.id.tv_vip_text).text.startsWith("有效期至"))
    }
}
