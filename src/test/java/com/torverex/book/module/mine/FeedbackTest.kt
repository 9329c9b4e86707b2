/*
 * Tests the feedback chat screen. The @Before method resets the backend, signs in and opens the
 * screen, waiting until its two history messages are loaded. The tests check that whitespace-only
 * text is refused with a toast while real text is sent, clearing the input and appending an item
 * of type 2. They also check that an image returned from an ACTION_PICK request is sent as a type
 * 4 item the backend can serve at its real size. Finally, a user with no history can pull to
 * refresh, and the header still finishes.
 */
package com.torverex.book.module.mine

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.lastToast
import com.torverex.book.module.mine.feedback.FeedbackActivity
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
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {

    private lateinit var chat: FeedbackActivity

    @Before
    fun openFeedback() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        chat = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        until("history") { chat.adapter.data.size == 2 }
    }

    @Test
    fun sendTextButNotBlankText() {
        val input = chat.findViewById<EditText>(R.id.et_input_chat)
        val send = chat.findViewById<View>(R.id.tv_send_msg)
        // Three spaces are enough to show the send button, so whitespace-only text is refused only
        // when the button is tapped.
        input.setText("   ")
        assertEquals(View.VISIBLE, send.visibility)
        tap(send)
        assertEquals("请输入反馈内容", lastToast())

        input.setText("希望增加夜间模式")
        tap(send)
        // The input is cleared right after the tap, before the sent message appears in the list.
        assertEquals("", input.text.toString())
        until("sent text") { chat.adapter.data.size == 3 }
        assertEquals("希望增加夜间模式", chat.adapter.data.last().text)
        // Sent text goes in as item type 2; the image test below expects type 4.
        assertEquals(2, chat.adapter.data.last().itemType)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun sendAnImage() {
        // Both permissions are granted before the tap; the test then expects the picker intent
        // straight away.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions("android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE")
        tap(chat.findViewById<View>(R.id.ib_add_menu))
        // The picker is launched for a result, so it is read from the for-result queue rather than
        // through nextStarted.
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)

        val photo = File(chat.cacheDir, "shot.png")
        // A 20 by 20 bitmap is written as a PNG into the cache folder; its width is checked at the
        // end.
        photo.outputStream().use { Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // The result is delivered against the same request intent, with the file's Uri as its
        // data.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        until("sent image") { chat.adapter.data.size == 3 }
        assertEquals(4, chat.adapter.data.last().itemType)
        // The backend looks up the image by the list item's image field, and the width 20 shows
        // the picked file's pixels were sent.
        assertEquals(20, TestBackend.servedImage(chat.adapter.data.last().image)!!.width)
    }

    @Test
    fun pullDownClosesAlsoWithNoHistory() {
        // This second number has no feedback history, as the final assertion confirms.
        TestBackend.signIn("13700001111")
        val empty = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        // An empty answer leaves the adapter at size 0, so the wait watches the view model's
        // result instead of the list.
        until("empty history") { empty.viewModel.feedbackListResult.value != null }
        val refresh = empty.findViewById<SmartRefreshLayout>(R.id.srl_refresh)
        var closed = false
        // The listener is set before autoRefresh, so the finish callback cannot be missed.
        refresh.setOnMultiListener(object : SimpleMultiListener() {
            override fun onHeaderFinish(header: RefreshHeader?, success: Boolean) {
                closed = true
            }
        })
        refresh.autoRefresh()
        // The test needs both the header's finish callback and the layout back in the None state.
        until("refresh closed") { closed && refresh.state == RefreshState.None }
        assertTrue(empty.adapter.data.isEmpty())
    }
}
