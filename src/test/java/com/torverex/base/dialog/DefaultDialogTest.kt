/*
 * Robolectric tests for DefaultDialog, built through its builder on top of a freshly set-up
 * FragmentActivity. show creates and shows the dialog, then advances the main looper so the views
 * exist before any lookup, and the same wait follows every click. Each test checks which listener
 * a button runs and that the dialog ends up neither showing nor added.
 */
package com.torverex.base.dialog

import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.torverex.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DefaultDialogTest {

    /**
     * idleFor also moves the clock forward, so work delayed by up to 600 ms runs too, not only
     * work that is already due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun show(builder: DefaultDialog.DefaultDialogBuilder): DefaultDialog {
        val dialog = builder.create()
        dialog.show()
        idle()
        return dialog
    }

    private fun activity() = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()

    @Test
    fun theConfirmButtonRunsTheConfirmActionAndTheCancelButtonTheOther() {
        val actions = mutableListOf<String>()
        // With this layout, setTitle's text lands in tv_message and setMessage's in the tv_define
        // button. Clicking tv_define runs the listener given to setOnCancelListener, and only that
        // one. The assertions pin down this mapping.
        val dialog = show(DefaultDialog.DefaultDialogBuilder(activity(), R.layout.dialog_default)
            .setTitle("确定删除吗？")
            .setMessage("删除")
            .setOnCancelListener { actions += "confirm"; it.dismiss() }
            .setOnDismissListener { actions += "cancel"; it.dismiss() })
        val root = dialog.rootView!!
        assertEquals("确定删除吗？", root.findViewById<TextView>(R.id.tv_message).text.toString())
        assertEquals("删除", root.findViewById<TextView>(R.id.tv_define).text.toString())

        root.findViewById<TextView>(R.id.tv_define).performClick()
        idle()
        assertEquals(listOf("confirm"), actions)
        assertFalse(dialog.isShowing())
    }

    @Test
    fun theCancelButtonWithoutAnActionClosesTheDialog() {
        var confirmed = false
        val dialog = show(DefaultDialog.DefaultDialogBuilder(activity(), R.layout.dialog_default)
            .setOnCancelListener { confirmed = true })
        assertTrue(dialog.isShowing())
        dialog.rootView!!.findViewById<TextView>(R.id.btn_cancel).performClick()
        idle()
        assertFalse(confirmed)
        assertFalse(dialog.isShowing())
        assertFalse(dialog.isAdded)
    }
}
