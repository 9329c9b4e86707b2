/*
 * Checks the settings screen's cache clearing, sign-out and account deletion for a signed-in test
 * user. Each action is confirmed by passing a button label to answer. The test then checks the
 * toast, the files or the sign-in state, and whether the screen closed.
 */
package com.torverex.book.module.mine

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.lastToast
import com.torverex.book.module.mine.setting.DeleteAccountActivity
import com.torverex.book.module.mine.setting.SettingActivity
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    @Before
    fun signIn() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
    }

    @Test
    fun clearTheCacheThenSignOut() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // A 300 KiB file gives the cache a non-zero size to clear.
        File(setting.cacheDir, "page.bin").writeBytes(ByteArray(300 * 1024))
        val size = setting.findViewById<TextView>(R.id.tv_cache_size)
        tap(setting.findViewById<View>(R.id.ll_cache))
        setting.answer("确定")
        until("cache cleared") { lastToast() == "清除缓存成功" }
        assertFalse(File(setting.cacheDir, "page.bin").exists())
        // The size label must start with 0 after clearing; its text serves as the failure message.
        assertTrue(size.text.toString(), size.text.startsWith("0"))

        tap(setting.findViewById<View>(R.id.btn_logout))
        setting.answer("确定")
        // Checked at once, with no until, so sign-out and finishing must both have happened by the
        // time answer returns.
        assertFalse(LoginUtils.isLoggedIn())
        assertTrue(setting.isFinishing)
    }

    @Test
    fun deleteTheAccountOnlyAfterAgreeing() {
        val setting = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        tap(setting.findViewById<View>(R.id.ll_delete))
        // 仍要注销 leads on to the deletion screen, which is then built without the recorded intent.
        setting.answer("仍要注销")
        assertEquals(DeleteAccountActivity::class.java.name, nextStarted()!!.component!!.className)

        val delete = Robolectric.buildActivity(DeleteAccountActivity::class.java).setup().get()
        val button = delete.findViewById<View>(R.id.btn_logout)
        // The delete button stays disabled until the agreement box is checked.
        assertFalse(button.isEnabled)
        delete.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        assertTrue(button.isEnabled)
        tap(button)
        delete.answer("确定")
        // Finishing comes after the backend deletes the account; the toast and sign-out are
        // checked once it has finished.
        until("deleted") { delete.isFinishing }
        assertEquals("注销成功", lastToast())
        assertFalse(LoginUtils.isLoggedIn())
    }
}
