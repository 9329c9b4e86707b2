package com.torverex.book.module.user

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torverex.base.widget.CustomWebView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.dialog.CodeVerifyDialog
import com.torverex.book.model.repository.UserRepository
import com.torverex.book.module.user.bindphone.BindPhoneActivity
import com.torverex.book.module.user.bindphone.VerificationCodeActivity
import com.torverex.book.idle
import com.torverex.book.installWechat
import com.torverex.book.module.mine.nextStarted
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

/** Passes the captcha of the open CodeVerifyDialog as its page does, through the jsBridge. */
internal fun passCaptcha(host: FragmentActivity) {
    until { host.supportFragmentManager.fragments.any { it is CodeVerifyDialog } }
    val dialog = host.supportFragmentManager.fragments.first { it is CodeVerifyDialog } as CodeVerifyDialog
    val page = shadowOf(dialog.requireView().findViewById<CustomWebView>(R.id.web_view))
    assertEquals("file:///android_asset/check_code.html", page.lastLoadedUrl)
    val bridge = page.getJavascriptInterface("jsBridge")
    // WebView calls the bridge on a thread of its own, not the main thread.
    thread(name = "JavaBridge") {
        bridge.javaClass.getMethod("successCallback", Int::class.java, String::class.java, String::class.java)
            .invoke(bridge, 0, "ticket", "randstr")
    }.join()
}

/** The screen the app started next, once it has started one. */
private fun started(): Intent {
    var next: Intent? = null
    until("a screen") { nextStarted()?.also { next = it } != null }
    return next!!
}

/** Signs in with WeChat on the login dialog that [gate] opens. */
private fun signInWithWechat() {
    val login = gate().second.requireView()
    tap(login.findViewById<View>(R.id.fl_agree))
    tap(login.findViewById<View>(R.id.tv_wechat))
}

@RunWith(RobolectricTestRunner::class)
class BindPhoneTest {

    @Test
    fun aNewWechatAccountBindsAPhoneByCodeThenSignsInStraightAway() {
        val server = TestBackend.fresh()
        installWechat()
        signInWithWechat()
        // The backend does not know this WeChat account: the app asks for a phone to bind it to.
        val bindIntent = started()
        assertEquals(BindPhoneActivity::class.java.name, bindIntent.component!!.className)
        val bind = Robolectric.buildActivity(BindPhoneActivity::class.java, bindIntent).setup().get()
        assertEquals("+86 > ", bind.findViewById<TextView>(R.id.tv_area_code).text.toString())
        val send = bind.findViewById<View>(R.id.btn_get_code)
        bind.findViewById<EditText>(R.id.et_phone).setText("1381111")
        assertFalse(send.isEnabled)
        bind.findViewById<EditText>(R.id.et_phone).setText("13811112222")
        tap(send)
        passCaptcha(bind)

        val enter = Robolectric.buildActivity(VerificationCodeActivity::class.java, started()).setup().get()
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
        // the account was made by the WeChat sign-in, so it has WeChat bound
        assertTrue(TestBackend.await(UserRepository.getUser()).getOrThrow().data.isBindWechat)

        // Signed out, the same WeChat account now signs in to that user without binding again.
        TestBackend.signOut()
        signInWithWechat()
        until { LoginUtils.isLoggedIn() }
        assertEquals("13811112222", LoginUtils.getUserBean()!!.mobile)
        assertNull(nextStarted())
    }
}
