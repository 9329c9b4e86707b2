/*
 * Tests the address list, the create/edit form and the area picker dialog for a signed-in user who
 * starts with two addresses. The @Before method resets the backend and signs in before every test.
 * addresses() builds the list screen and waits for its data; pickArea() walks
 * SelectedAddressDialog one level at a time. The three tests cover adding a default address and
 * then deleting one; pick mode, launched with an "id" extra, versus manage mode, launched without
 * it; and the form's validation order plus a save that fails for an unknown address.
 */
package com.torverex.book.module.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.bean.AddressBean
import com.torverex.book.dialog.address.AddressCreateAdapter
import com.torverex.book.dialog.address.AddressFragment
import com.torverex.book.dialog.address.SelectedAddressDialog
import com.torverex.book.lastToast
import com.torverex.book.module.mine.address.AddressActivity
import com.torverex.book.module.mine.address.AddressCreateActivity
import com.torverex.book.row
import com.torverex.book.tap
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AddressTest {

    /**
     * Runs before each test, so every test starts from the same seeded data and signed-in user.
     */
    @Before
    fun signIn() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
    }

    /**
     * An empty intent opens manage mode. An intent with an "id" extra opens pick mode, as the pick
     * test shows.
     */
    private fun addresses(intent: Intent = Intent()): AddressActivity {
        val activity = Robolectric.buildActivity(AddressActivity::class.java, intent).setup().get()
        until("address list") { activity.adapter.data.isNotEmpty() }
        return activity
    }

    /**
     * The names go from top level down. Each name must appear on some page of the dialog before
     * its turn; it is then tapped at its adapter index.
     */
    private fun pickArea(activity: AddressCreateActivity, vararg names: String) {
        // Tapping the address field is what opens SelectedAddressDialog.
        tap(activity.findViewById<View>(R.id.et_address))
        for (name in names) {
            // The lambda below assigns this variable, so the matching list survives after the wait
            // ends.
            var list: RecyclerView? = null
            until(name) {
                val dialog = activity.supportFragmentManager.fragments.filterIsInstance<SelectedAddressDialog>().firstOrNull()
                // Every AddressFragment inside the dialog's child fragments is searched. Each
                // level's list is found by its data containing the name, not by page position.
                list = dialog?.childFragmentManager?.fragments?.filterIsInstance<AddressFragment>()
                    ?.mapNotNull { it.view?.findViewById<RecyclerView>(R.id.rv_list) }
                    ?.firstOrNull { (it.adapter as AddressCreateAdapter).data.contains(name) }
                list != null
            }
            // The row tapped is the name's index in the adapter data; for example, 杭州市 at index 1
            // taps row 1.
            tap(list!!.row((list!!.adapter as AddressCreateAdapter).data.indexOf(name)))
        }
    }

    @Test
    fun addAsDefaultThenDelete() {
        val list = addresses()
        // The seeded account starts with two addresses.
        assertEquals(2, list.adapter.data.size)

        tap(list.findViewById<View>(R.id.btn_create_address))
        // The form is built from the intent the tap started, so any extras it carried reach the
        // form.
        val create = Robolectric.buildActivity(AddressCreateActivity::class.java, nextStarted()).setup().get()
        create.findViewById<EditText>(R.id.et_name).setText("王芳")
        create.findViewById<EditText>(R.id.et_phone).setText("13811112222")
        pickArea(create, "浙江省", "杭州市", "西湖区")
        // The picked names are joined with no separator, one per level.
        assertEquals("浙江省杭州市西湖区", create.findViewById<TextView>(R.id.et_address).text.toString())
        create.findViewById<EditText>(R.id.et_detail).setText("文三路1号")
        create.findViewById<Switch>(R.id.default_switch).isChecked = true
        tap(create.findViewById<View>(R.id.btn_save))
        // A successful save finishes the form.
        until("saved") { create.isFinishing }
        assertEquals("创建成功", lastToast())

        val after = addresses()
        // The new address is listed first. The two seeded entries keep the same receiver name, so
        // the list reads 王芳, 小明, 小明.
        assertEquals(listOf("王芳", "小明", "小明"), after.adapter.data.map { it.name })
        // Only the newly added address has defaultStatus 1; the other two show 0.
        assertEquals(listOf(1, 0, 0), after.adapter.data.map { it.defaultStatus })
        val rows = after.findViewById<RecyclerView>(R.id.rv_list)
        // A long press on row 1, the first seeded entry, opens a confirm dialog, which is then the
        // last fragment added.
        tap(rows.row(1), long = true)
        val dialog = after.supportFragmentManager.fragments.last()
        tap(dialog.requireView().findViewById<View>(R.id.tv_define))
        // Deleting brings the count from 3 back to 2, leaving 王芳 and one 小明.
        until("deleted") { after.adapter.data.size == 2 }
        assertEquals("删除成功", lastToast())
        assertEquals(listOf("王芳", "小明"), after.adapter.data.map { it.name })
    }

    @Test
    fun aTapPicksInPickModeBackPicksNothingAndATapEditsInManageMode() {
        // The "id" extra switches the list into pick mode; 7 is sent only to check that it comes
        // back unchanged.
        val pick = addresses(Intent().putExtra("id", 7L))
        tap(pick.findViewById<RecyclerView>(R.id.rv_list).row(0))
        // In pick mode a tap finishes the screen instead of opening the editor.
        assertTrue(pick.isFinishing)
        val result = shadowOf(pick).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(pick).resultCode)
        // The result echoes the incoming id and carries the picked address under "object"; -1 is
        // only a default that would fail the check.
        assertEquals(7L, result.getLongExtra("id", -1))
        assertEquals("中关村大街1号", result.getParcelableExtra<AddressBean>("object")!!.detailAddress)
        // Picking must not start any other screen.
        assertNull(nextStarted())
        val back = addresses(Intent().putExtra("id", 7L))
        // Backing out of pick mode still reports RESULT_OK, but with no "object", meaning nothing
        // was picked.
        back.onBackPressed()
        assertEquals(Activity.RESULT_OK, shadowOf(back).resultCode)
        assertNull(shadowOf(back).resultIntent.getParcelableExtra<AddressBean>("object"))

        val manage = addresses()
        tap(manage.findViewById<RecyclerView>(R.id.rv_list).row(0))
        // In manage mode the list stays open, and the tap starts the editor with row 0's address,
        // whose id is 1.
        assertFalse(manage.isFinishing)
        val edit = nextStarted()!!
        assertEquals(AddressCreateActivity::class.java.name, edit.component!!.className)
        assertEquals(1L, edit.getParcelableExtra<AddressBean>("object")!!.id)
    }

    @Test
    fun theFormChecksInOrderAndAFailedSaveKeepsItOpen() {
        // Id 999 is not a stored address, so the form opens in edit mode on an entry the backend
        // will refuse.
        val gone = AddressBean(999, "小明", "13912345678", "北京市", "北京市", "海淀区", "中关村大街1号", 0)
        val form = Robolectric.buildActivity(AddressCreateActivity::class.java,
            Intent().putExtra("object", gone)).setup().get()
        val save = form.findViewById<View>(R.id.btn_save)
        // The name still holds 小明 from the address passed in, so only the phone is wrong and its
        // toast shows.
        form.findViewById<EditText>(R.id.et_phone).setText("123")
        tap(save)
        assertEquals(form.getString(R.string.address_phone_toast), lastToast())
        // With the name now empty and the phone still "123", the receiver toast wins. This shows
        // the name is checked before the phone.
        form.findViewById<EditText>(R.id.et_name).setText("")
        tap(save)
        assertEquals(form.getString(R.string.address_receiver_toast), lastToast())

        form.findViewById<EditText>(R.id.et_name).setText("小明")
        form.findViewById<EditText>(R.id.et_phone).setText("13912345678")
        tap(save)
        // The wait ends on either outcome, so a save that wrongly succeeds still reaches the
        // assertion below instead of hanging.
        until("the failed save") { lastToast() == "地址不存在" || form.isFinishing }
        assertFalse(form.isFinishing)
    }
}
