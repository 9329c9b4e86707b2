/*
 * Robolectric tests of the sign-in dialog that a gated action on an audio book's list opens.
 * gate() starts AudioListActivity for book 1005 from the backend's detail, waits for its two rows,
 * taps the title bar's right view and returns the activity with the one LoginDialogFragment that
 * tap opened. signIn() types a phone, requests a code, passes the captcha and submits the code
 * that server reports as last sent to that phone. The tests check input errors and a full sign-in,
 * area codes, an account not activated, a missing third-party app, and a captcha closed before its
 * page loads.
 */
package com.torverex.book.module.user

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torverex.base.dialog.DefaultDialog
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.dialog.CodeVerifyDialog
import com.torverex.base.widget.CustomWebView
import com.torverex.book.idle
import com.torverex.book.model.repository.BookRepository
import com.torverex.book.module.book.audio.AudioListActivity
import com.torverex.book.module.user.login.AreaCodeActivity
import com.torverex.book.module.user.login.LoginDialogFragment
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.concurrent.thread

/** A signed-out user taps the netdisk entry of an audio book, a gate that asks to sign in. */
internal fun gate(): Pair<AudioListActivity, LoginDialogFragment> {
    val app = RuntimeEnvironment.getApplication()
    val book = TestBackend.await(BookRepository.bookDetail(1005)).getOrThrow().data
    AudioListActivity.start(app, book, book.id, book.disk, book.diskPassword)
    // start only records the intent on the shadow application, so the activity is built from that
    // recorded intent and gets the extras start put in it.
    val list = Robolectric.buildActivity(AudioListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    // Waiting for exactly two rows lets the book's list finish loading before the title bar is
    // tapped.
    until { list.findViewById<RecyclerView>(R.id.rv_list).adapter!!.itemCount == 2 }
    tap(list.getTitleBar()!!.rightView)
    until { list.supportFragmentManager.fragments.any { it is LoginDialogFragment } }
    // single() fails the test if the tap opened no login dialog or more than one.
    return list to list.supportFragmentManager.fragments.filterIsInstance<LoginDialogFragment>().single()
}

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * JUnit builds a new LoginTest for each test method, so TestBackend.start() runs once per
     * test.
     */
    private val server = TestBackend.start()

    @Before
    fun signedOut() { TestBackend.fresh() }

    /** Phone, captcha through the page's bridge, then the code the stand-in sent. */
    private fun signIn(list: AudioListActivity, view: View, phone: String) {
        view.findViewById<EditText>(R.id.et_phone).setText(phone)
        // The send tap opens the captcha dialog first, so passCaptcha must finish it before any
        // success toast can appear.
        tap(view.findViewById<View>(R.id.tv_send_code))
        passCaptcha(list)
        // Waiting for the toast that says the code was sent makes sure the backend holds a code
        // for this phone before lastCode reads it.
        until { ShadowToast.getTextOfLatestToast() == "验证码发送成功" }
        // Right after a code is sent the send button is disabled.
        assertFalse(view.findViewById<View>(R.id.tv_send_code).isEnabled)
        view.findViewById<EditText>(R.id.et_code).setText(server.lastCode(phone))
        tap(view.findViewById<View>(R.id.btn_login))
    }

    @Test
    fun aGatedActionAsksToSignInAndTheSentCodeSignsIn() {
        val (list, login) = gate()
        val view = login.requireView()

        // With the phone field empty, the send tap only toasts that a phone number is needed.
        tap(view.findViewById<View>(R.id.tv_send_code))
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast())
        // Seven digits fail the check and give the toast that the number is invalid.
        view.findViewById<EditText>(R.id.et_phone).setText("1391234")
        tap(view.findViewById<View>(R.id.tv_send_code))
        assertEquals("手机号码不合法", ShadowToast.getTextOfLatestToast())
        // Without the agreement ticked, or without a code, nothing is sent.
        tap(view.findViewById<View>(R.id.btn_login))
        assertEquals(list.getString(R.string.please_agree), ShadowToast.getTextOfLatestToast())
        tap(view.findViewById<View>(R.id.fl_agree))
        view.findViewById<EditText>(R.id.et_phone).setText("13912345678")
        tap(view.findViewById<View>(R.id.btn_login))
        assertFalse(LoginUtils.isLoggedIn())

        // A valid number and the code the backend sent now sign in; the nickname checked next is
        // the one the backend gives this account.
        signIn(list, view, "13912345678")
        until { LoginUtils.isLoggedIn() }
        assertEquals("小明", LoginUtils.getUserBean()!!.nickname)
        // The login dialog is expected to close by itself once signed in.
        until { !login.isShowing() }
    }

    @Test
    fun anAreaCodePickedSetsThePrefixAndThePhoneLength() {
        val (list, login) = gate()
        val view = login.requireView()
        tap(view.findViewById<View>(R.id.tv_area_code))
        // The area-code screen is started for a result, so it is built from the recorded intent
        // and its result is handed back with receiveResult.
        val pick = shadowOf(list).nextStartedActivityForResult
        val codes = Robolectric.buildActivity(AreaCodeActivity::class.java, pick.intent).setup().get()
        // Row 1, the second entry, is the one whose code is +852.
        tap(codes.findViewById<RecyclerView>(R.id.rv_list).row(1))
        shadowOf(list).receiveResult(pick.intent, shadowOf(codes).resultCode, shadowOf(codes).resultIntent)
        assertEquals("+852 > ", view.findViewById<TextView>(R.id.tv_area_code).text.toString())
        val phone = view.findViewById<EditText>(R.id.et_phone)
        // With +852 picked the phone field keeps only eight digits: of the twelve typed, 12345678
        // remains.
        phone.setText("123456789012")
        assertEquals("12345678", phone.text.toString())
        tap(view.findViewById<View>(R.id.iv_back))
        until { !login.isShowing() }
    }

    @Test
    fun anAccountNotActivatedIsNotKeptAndIsAskedToActivate() {
        val (list, login) = gate()
        // signIn does not tick the agreement itself, and a login tap without it only toasts, so it
        // is ticked first.
        tap(login.requireView().findViewById<View>(R.id.fl_agree))
        // The test relies on the backend answering this number with an account that is not
        // activated.
        signIn(list, login.requireView(), "13700000000")
        until { list.supportFragmentManager.fragments.any { it is DefaultDialog && it.isShowing() } }
        // last() takes the most recently added DefaultDialog among the fragments.
        val dialog = list.supportFragmentManager.fragments.filterIsInstance<DefaultDialog>().last()
        assertEquals(list.getString(R.string.user_activated), dialog.rootView!!.findViewById<TextView>(R.id.tv_message).text.toString())
        // No user bean is stored for this account, even before the prompt is answered.
        assertNull(LoginUtils.getUserBean())
        // Confirming the prompt closes it, leaves the user signed out and keeps the login dialog
        // open for another try.
        tap(dialog.rootView!!.findViewById<View>(R.id.tv_define))
        assertFalse(dialog.isShowing())
        assertFalse(LoginUtils.isLoggedIn())
        assertTrue(login.isShowing())
    }

    @Test
    fun aThirdPartySignInWhoseAppIsMissingLeavesTheSignInShowing() {
        val (_, login) = gate()
        tap(login.requireView().findViewById<View>(R.id.fl_agree))
        // The test expects no WeChat client here, so the dialog's window stays visible and no one
        // is signed in.
        tap(login.requireView().findViewById<View>(R.id.tv_wechat))
        assertEquals(View.VISIBLE, login.dialog!!.window!!.decorView.visibility)
        assertFalse(LoginUtils.isLoggedIn())
    }

    @Test
    fun aCaptchaClosedBeforeItsPageLoadsStopsThePageAndIgnoresItsLateReport() {
        val (list, login) = gate()
        // A valid phone opens the captcha on send even with the agreement not ticked.
        login.requireView().findViewById<EditText>(R.id.et_phone).setText("13912345678")
        tap(login.requireView().findViewById<View>(R.id.tv_send_code))
        until { list.supportFragmentManager.fragments.any { it is CodeVerifyDialog } }
        val captcha = list.supportFragmentManager.fragments.filterIsInstance<CodeVerifyDialog>().single()
        val page = shadowOf(captcha.requireView().findViewById<CustomWebView>(R.id.web_view))
        // The bridge object is taken before the dialog closes, so its loadEnd can still be called
        // afterwards.
        val bridge = page.getJavascriptInterface("jsBridge")
        // Cancelling before the page reports that it loaded must destroy the WebView.
        captcha.dialog!!.cancel()
        idle()
        assertTrue(page.wasDestroyCalled())
        // loadEnd is invoked by reflection on a thread named JavaBridge, as a call from page
        // JavaScript would arrive off the main thread; join makes it finish before idle() runs.
        thread(name = "JavaBridge") { bridge.javaClass.getMethod("loadEnd").invoke(bridge) }.join()
        idle()
        // The late report must leave the login dialog showing.
        assertTrue(login.isShowing())
    }
}
