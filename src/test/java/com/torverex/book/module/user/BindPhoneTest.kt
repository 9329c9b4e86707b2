package com.torverex.book.module.user

import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import com.torverex.base.widget.CustomWebView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.dialog.CodeVerifyDialog
import com.torverex.book.module.user.bindphone.BindPhoneActivity
import com.torverex.book.module.user.bindphone.VerificationCodeActivity
import com.torverex.book.idle
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Passes the captcha of the open CodeVerifyDialog as its page does, through the jsBridge. */
internal fun passCaptcha(host: FragmentActivity) {
    until { host.supportFragmentManager.fragments.any { it is CodeVerifyDialog } }
    val dialog = host.supportFragmentManager.fragments.first { it is CodeVerifyDialog } as CodeVerifyDialog
    val page = shadowOf(dialog.requireView().findViewById<CustomWebView>(R.id.web_view))
    assertEquals("file:///android_asset/check_code.html", page.lastLoadedUrl)
    val bridge = page.getJavascriptInterface("jsBridge")
    bridge.javaClass.getMethod("successCallback", Int::class.java, String::class.java, String::class.java)
        .invoke(bridge, 0, "ticket", "randstr")
}

@RunWith(RobolectricTestRunner::class)
class BindPhoneTest {

    @Test
    fun aThirdPartyUserBindsAPhoneWithTheCodeSentToIt() {
        val server = TestBackend.fresh()
        val app = RuntimeEnvironment.getApplication()
        BindPhoneActivity.start(app, "union-1")
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val send = bind.findViewById<View>(R.id.btn_get_code)
        bind.findViewById<EditText>(R.id.et_phone).setText("1381111")
        assertFalse(send.isEnabled)
        bind.findViewById<EditText>(R.id.et_phone).setText("13811112222")
        tap(send)
        passCaptcha(bind)

        var next: android.content.Intent? = null
        until { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        val enter = Robolectric.buildActivity(VerificationCodeActivity::class.java, next).setup().get()
        // after the minute's countdown a new code can be asked for
        idle(60_000)
        val again = enter.findViewById<View>(R.id.btn_get_code)
        assertEquals(View.VISIBLE, again.visibility)
        tap(again)
        passCaptcha(enter)
        until { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        assertEquals(View.GONE, again.visibility)
        enter.findViewById<View>(R.id.code_view).findViewById<EditText>(R.id.et_code).setText(server.lastCode("13811112222"))
        until { LoginUtils.isLoggedIn() }
        assertEquals("13811112222", LoginUtils.getUserBean()!!.mobile)
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast())
        assertTrue(enter.isFinishing)
        assertTrue(bind.isFinishing)
    }
}
