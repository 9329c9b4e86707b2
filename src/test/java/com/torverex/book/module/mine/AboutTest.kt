/*
 * Drives the about screen and the screens it opens, under Robolectric and against TestBackend. The
 * first test shows that the update row opens UpdateVersionDialog only after the backend publishes
 * a version newer than the installed one, and that the policy and device rows start their screens.
 * The second test signs in and checks that the device info list shows the user's name and phone,
 * and that its feedback link opens FeedbackActivity. It also checks that the customer service
 * screen copies its id to the clipboard. Started screens are read through nextStarted, which takes
 * one queued intent per call, so each launching tap is followed by exactly one read.
 */
package com.torverex.book.module.mine

import android.content.ClipboardManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.dialog.UpdateVersionDialog
import com.torverex.book.lastToast
import com.torverex.book.module.mine.about.AboutActivity
import com.torverex.book.module.mine.about.CustomerServiceActivity
import com.torverex.book.module.mine.about.DeviceInfoActivity
import com.torverex.book.module.mine.feedback.FeedbackActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutTest {

    /**
     * setup() takes the activity through create, start, resume and visible. Each call builds a new
     * instance, so the second about() below asks the backend for version data again.
     */
    private fun about(): AboutActivity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()

    @Test
    fun onlyANewerReleaseIsOfferedForDownload() {
        // The backend handle is kept so the test can publish a newer release partway through.
        val server = TestBackend.start().apply { reset() }
        val current = about()
        // The label is the app's own version with a "V" prefix; the published release is compared
        // against it.
        assertEquals("V4.1.0", current.findViewById<TextView>(R.id.tv_version).text.toString())
        // The label changes only after the backend answers, so it is awaited rather than read at
        // once.
        until("same version") { current.findViewById<TextView>(R.id.tv_upload).text == "无新版" }
        tap(current.findViewById<View>(R.id.ll_upload))
        // With no newer release, tapping the update row must not add the dialog.
        assertTrue(current.supportFragmentManager.fragments.none { it is UpdateVersionDialog })
        tap(current.findViewById<View>(R.id.tv_policy))
        // The double-bang fails the test outright if the tap started nothing.
        assertEquals(WebActivity::class.java.name, nextStarted()!!.component!!.className)
        tap(current.findViewById<View>(R.id.ll_device))
        assertEquals(DeviceInfoActivity::class.java.name, nextStarted()!!.component!!.className)

        // 4.2.0 is newer than the V4.1.0 shown above, so a freshly built screen should offer the
        // download.
        server.publishVersion("4.2.0", 420, 0)
        val older = about()
        until("newer version") { older.findViewById<TextView>(R.id.tv_upload).text == "点击下载" }
        tap(older.findViewById<View>(R.id.ll_upload))
        // Once a newer release is known, the same tap now adds UpdateVersionDialog.
        assertTrue(older.supportFragmentManager.fragments.any { it is UpdateVersionDialog })
    }

    @Test
    fun deviceInfoNamesTheUserAndCustomerServiceCopiesItsWechatId() {
        // The backend is reset before signing in, so the device list shows this number's user.
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        val device = Robolectric.buildActivity(DeviceInfoActivity::class.java).setup().get()
        // The first two rows are the name and then the phone number, in that order; any later rows
        // are ignored.
        assertEquals(listOf("小明", "13912345678"), device.adapter.data.take(2).map { it.value })
        // The feedback link is a span inside the text, not a view. The test takes the single
        // ClickableSpan and calls onClick directly; single() fails if there are zero spans or more
        // than one.
        val link = device.findViewById<TextView>(R.id.tv_feedback)
        (link.text as Spanned).getSpans(0, link.length(), ClickableSpan::class.java).single().onClick(link)
        assertEquals(FeedbackActivity::class.java.name, nextStarted()!!.component!!.className)

        val service = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        tap(service.findViewById<View>(R.id.iv_copy))
        assertEquals("复制成功", lastToast())
        val clipboard = service.getSystemService(ClipboardManager::class.java)
        // Item 0 of the primary clip holds the copied text.
        assertEquals("bookstore_service", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }
}
