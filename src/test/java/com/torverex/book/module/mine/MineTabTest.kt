/*
 * Opens MainActivity for a signed-in user, switches the bottom navigation to the mine tab, and
 * waits until MineFragment has a view. The first test taps each shortcut and then menu rows 0 to
 * 4, checking which activity each one starts. The second test checks the header for the signed-in
 * user and that the shipped-orders shortcut opens OrderActivity with type 3. After logout, it
 * checks that the header resets and a shortcut shows LoginDialogFragment instead of starting
 * anything.
 */
package com.torverex.book.module.mine

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.row
import androidx.recyclerview.widget.RecyclerView
import com.torverex.book.module.download.OfflineCacheActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.mine.about.AboutActivity
import com.torverex.book.module.mine.about.CustomerServiceActivity
import com.torverex.book.module.mine.account.AccountActivity
import com.torverex.book.module.mine.address.AddressActivity
import com.torverex.book.module.mine.edit.EditAccountActivity
import com.torverex.book.module.mine.feedback.FeedbackActivity
import com.torverex.book.module.mine.message.MessageListActivity
import com.torverex.book.module.mine.setting.SettingActivity
import com.torverex.book.module.mine.vip.VipActivity
import com.torverex.book.module.mine.order.OrderActivity
import com.torverex.book.module.user.login.LoginDialogFragment
import com.torverex.book.tap
import com.torverex.book.until
import com.torverex.book.utils.LoginUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineTabTest {

    /**
     * Resets the backend and signs in on every call, so each test gets its own fresh main screen.
     */
    private fun mainOnMineTab(): MainActivity {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Setting selectedItemId runs the navigation's item handling, the same as a user tap.
        main.findViewById<BottomNavigationView>(R.id.home_navigation).selectedItemId = R.id.menu_mine
        // A MineFragment that has been added is not enough; its view must exist before its
        // children can be found.
        until("mine tab") { main.supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        return main
    }

    @Test
    fun eachEntryOpensItsScreen() {
        val view = mainOnMineTab().supportFragmentManager.fragments.filterIsInstance<MineFragment>().single().requireView()
        // Both the edit icon and the avatar are expected to open EditAccountActivity.
        val screens = listOf(
            R.id.tv_vip to VipActivity::class.java, R.id.tv_account to AccountActivity::class.java,
            R.id.tv_cache to OfflineCacheActivity::class.java, R.id.iv_edit to EditAccountActivity::class.java,
            R.id.iv_user_head to EditAccountActivity::class.java, R.id.tv_order to OrderActivity::class.java,
            R.id.iv_notice to MessageListActivity::class.java,
        )
        for ((id, screen) in screens) {
            tap(view.findViewById(id))
            // The safe calls turn a tap that started nothing into a null mismatch that names the
            // expected screen.
            assertEquals(screen.name, nextStarted()?.component?.className)
        }
        val menu = view.findViewById<RecyclerView>(R.id.rv_menu)
        // Menu rows are matched by position, from row 0 to row 4, in this order.
        val rows = listOf(AddressActivity::class.java, FeedbackActivity::class.java, CustomerServiceActivity::class.java,
            AboutActivity::class.java, SettingActivity::class.java)
        rows.forEachIndexed { i, screen ->
            tap(menu.row(i))
            assertEquals(screen.name, nextStarted()?.component?.className)
        }
    }

    @Test
    fun theSignedInUserThenEveryEntryAsksForSignIn() {
        val main = mainOnMineTab()
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        val view = mine.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        until("user") { text(R.id.tv_username) == "小明" }
        // The phone is masked as its first three and last four digits with four stars between;
        // 13912345678 becomes 139****5678.
        assertEquals("139****5678", text(R.id.tv_phone))
        // The day count varies, so only the pattern is checked, with the actual text as the
        // failure message.
        assertTrue(text(R.id.tv_use_date), text(R.id.tv_use_date).matches(Regex("已阅读\\d+天")))
        // This label is expected for this seeded user.
        assertEquals("开通会员", text(R.id.tv_vip))

        tap(view.findViewById<View>(R.id.tv_order_shipped))
        val orders = nextStarted()!!
        assertEquals(OrderActivity::class.java.name, orders.component!!.className)
        // The shipped shortcut passes order type 3; 0 is only the default when the extra is
        // missing.
        assertEquals(3, orders.getIntExtra("type", 0))

        // Logout runs only after the user data loaded on resume has arrived.
        until("user refreshed on resume") { mine.viewModel.userLiveData.value != null }
        LoginUtils.logout()
        until("signed out") { text(R.id.tv_username) == "未登录" }
        // When signed out, the phone line is cleared to empty.
        assertEquals("", text(R.id.tv_phone))
        tap(view.findViewById<View>(R.id.tv_vip))
        // When signed out, the same shortcut shows the login dialog instead.
        assertTrue(main.supportFragmentManager.fragments.any { it is LoginDialogFragment })
        // No activity may start while the login dialog is shown.
        assertEquals(null, nextStarted())
    }
}
