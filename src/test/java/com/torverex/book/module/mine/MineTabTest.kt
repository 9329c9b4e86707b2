package com.torverex.book.module.mine

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.module.main.MainActivity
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

    @Test
    fun theSignedInUserThenEveryEntryAsksForSignIn() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<BottomNavigationView>(R.id.home_navigation).selectedItemId = R.id.menu_mine
        until("mine tab") { main.supportFragmentManager.fragments.any { it is MineFragment && it.view != null } }
        val mine = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        val view = mine.requireView()
        fun text(id: Int) = view.findViewById<TextView>(id).text.toString()
        until("user") { text(R.id.tv_username) == "小明" }
        assertEquals("139****5678", text(R.id.tv_phone))
        assertTrue(text(R.id.tv_use_date), text(R.id.tv_use_date).matches(Regex("已阅读\\d+天")))
        assertEquals("开通会员", text(R.id.tv_vip))

        tap(view.findViewById<View>(R.id.tv_order_shipped))
        val orders = nextStarted()!!
        assertEquals(OrderActivity::class.java.name, orders.component!!.className)
        assertEquals(3, orders.getIntExtra("type", 0))

        until("user refreshed on resume") { mine.viewModel.userLiveData.value != null }
        LoginUtils.logout()
        until("signed out") { text(R.id.tv_username) == "未登录" }
        assertEquals("", text(R.id.tv_phone))
        tap(view.findViewById<View>(R.id.tv_vip))
        assertTrue(main.supportFragmentManager.fragments.any { it is LoginDialogFragment })
        assertEquals(null, nextStarted())
    }
}
