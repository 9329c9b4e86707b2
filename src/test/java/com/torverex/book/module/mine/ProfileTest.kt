/*
 * Drives the profile editing screen, and the screens it opens for a result, against the test
 * backend for one signed-in user. Before each test, EditAccountActivity is built, and the wait for
 * the nickname 小明 shows the profile has loaded. editIn takes one child screen through its whole
 * cycle: tap the row, check which screen was requested, build it from that intent, let the test
 * act, wait for it to finish, and hand its result back. The tests then check both the profile's
 * labels and what LoginUtils stored.
 */
package com.torverex.book.module.mine

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.dialog.SelectedImgDialog
import com.torverex.book.idle
import com.torverex.book.installWechat
import com.torverex.book.lastToast
import com.torverex.book.model.repository.UserRepository
import com.torverex.book.module.mine.edit.ChangeLocationActivity
import com.torverex.book.module.mine.edit.ChangeNicknameActivity
import com.torverex.book.module.mine.edit.EditAccountActivity
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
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
class ProfileTest {

    /**
     * Set in openProfile before every test, and shared by editIn and every test.
     */
    private lateinit var edit: EditAccountActivity

    @Before
    fun openProfile() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        edit = Robolectric.buildActivity(EditAccountActivity::class.java).setup().get()
        until("profile") { edit.findViewById<TextView>(R.id.tv_nickname).text == "小明" }
    }

    /** Opens the screen [row] starts for a result, lets [act] work there and hands its result back. */
    private fun <T : Activity> editIn(row: Int, screen: Class<T>, act: (T) -> Unit) {
        tap(edit.findViewById<View>(row))
        // The start-for-result is only recorded, so the child screen is built by hand from the
        // recorded intent.
        val started = shadowOf(edit).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        val child = Robolectric.buildActivity(screen, started.intent).setup().get()
        act(child)
        // The child's result code and intent are read only after it is finishing, so this wait has
        // to come before receiveResult.
        until("saved") { child.isFinishing }
        // Delivers the child's result to edit as the system would; the labels checked after each
        // editIn depend on this step.
        shadowOf(edit).receiveResult(started.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    @Test
    fun editNicknameAndCity() {
        editIn(R.id.ll_nickname, ChangeNicknameActivity::class.java) {
            // The clean button must empty the field before the new name is typed.
            tap(it.findViewById(R.id.iv_clean))
            assertEquals("", it.findViewById<EditText>(R.id.et_nickname).text.toString())
            it.findViewById<EditText>(R.id.et_nickname).setText("阿明")
            // The title bar's right view saves the nickname and closes the screen.
            tap(it.getTitleBar()!!.rightView)
        }
        assertEquals("阿明", edit.findViewById<TextView>(R.id.tv_nickname).text)

        editIn(R.id.ll_location, ChangeLocationActivity::class.java) {
            // Typing a query must show the search results list on its own; its first row is the
            // city picked.
            it.findViewById<EditText>(R.id.et_search).setText("hang")
            val found = it.findViewById<RecyclerView>(R.id.rv_search)
            assertEquals(View.VISIBLE, found.visibility)
            tap(found.row(0))
        }
        assertEquals("杭州市", edit.findViewById<TextView>(R.id.tv_location).text)
        // Besides the labels, the stored user must carry both changes.
        assertEquals("阿明" to "杭州市", LoginUtils.getUserBean()!!.run { nickname to city })
    }

    @Test
    fun aSavedNicknameOutsideTheAllowedCharactersStillTakesTypedText() {
        // Stores the nickname Zoë before the nickname screen opens, so that screen starts with it
        // in its field.
        LoginUtils.setUserBean(LoginUtils.getUserBean()!!.copy(nickname = "Zoë"))
        editIn(R.id.ll_nickname, ChangeNicknameActivity::class.java) {
            it.findViewById<EditText>(R.id.et_nickname).text.append("2")
            // The field keeps the saved text and appends the typed 2; nothing already there is
            // removed.
            assertEquals("Zoë2", it.findViewById<EditText>(R.id.et_nickname).text.toString())
            tap(it.getTitleBar()!!.rightView)
        }
        assertEquals("Zoë2", LoginUtils.nickname)
    }

    @Test
    fun aCityIsPickedByItsLetterFromTheWholeList() {
        editIn(R.id.ll_location, ChangeLocationActivity::class.java) {
            val bar = it.findViewById<View>(R.id.side_bar)
            // Touches the index bar at 22.5/27 of its height, which is the middle of the 23rd of
            // 27 equal bands counted from the top.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, bar.height * 22.5f / 27, 0))
            idle()
            val list = it.findViewById<RecyclerView>(R.id.rv_list)
            // After idle, the list has moved to the touched section, and its first visible row is
            // the city tapped.
            tap(list.row((list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()))
        }
        assertEquals("潍坊市", edit.findViewById<TextView>(R.id.tv_location).text)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun uploadAnAvatarFromTheAlbumAndFromTheCamera() {
        // Granted ahead of time, so no permission prompt stands between the tap and the picker.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions("android.permission.CAMERA", "android.permission.MANAGE_EXTERNAL_STORAGE")
        val photo = File(edit.cacheDir, "photo.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // the album hands back a file, the camera (Android 10 and later) a content URI
        val shot = "content://media/external/images/media/7"
        // Any read of that content URI returns the PNG file's bytes.
        shadowOf(edit.contentResolver).registerInputStream(Uri.parse(shot), photo.inputStream())
        // Holds each uploaded path, so the second round waits for a new avatar instead of passing
        // on the first one.
        val uploaded = mutableListOf<String>()
        for ((source, uri) in listOf(R.id.tv_album to "file://${photo.path}", R.id.tv_take_photo to shot)) {
            Thread.sleep(900) // the picker takes no second request within 800 ms
            tap(edit.findViewById<View>(R.id.ll_head))
            // last() takes the newest dialog, because the second round opens another one.
            val dialog = edit.supportFragmentManager.fragments.filterIsInstance<SelectedImgDialog>().last()
            tap(dialog.requireView().findViewById<View>(source))
            // The picture library's own screen is checked but not run; its result is handed in
            // directly through the listener.
            assertTrue(nextStarted()!!.component!!.className.startsWith("com.luck.picture.lib."))
            PictureSelectionConfig.listener.onResult(mutableListOf(LocalMedia().apply { path = uri }))
            until("avatar upload") { LoginUtils.getUserBean()!!.avatar.let { it.startsWith("/upload/avatar-") && it !in uploaded } }
            uploaded += LoginUtils.getUserBean()!!.avatar
            // The server's copy of the upload decodes to the 40-pixel-wide image made above.
            assertEquals(40, TestBackend.servedImage(uploaded.last())!!.width)
        }
    }

    @Test
    fun bindingWechatNeedsTheWechatApp() {
        // Without installWechat, binding stops at the 未安装微信 toast and the label stays 未绑定.
        tap(edit.findViewById<View>(R.id.ll_bind_wechat))
        assertEquals("未安装微信", lastToast())
        assertEquals("未绑定", edit.findViewById<TextView>(R.id.tv_wechat_name).text)
    }

    @Test
    fun bindingWechatThroughTheWechatAppShowsItBound() {
        // With WeChat present, the label changes to 已绑定 and the backend's user record also reports
        // WeChat as bound.
        installWechat()
        tap(edit.findViewById<View>(R.id.ll_bind_wechat))
        until("bound") { edit.findViewById<TextView>(R.id.tv_wechat_name).text == "已绑定" }
        assertTrue(TestBackend.await(UserRepository.getUser()).getOrThrow().data.isBindWechat)
    }
}
