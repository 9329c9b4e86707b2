package com.torverex.book.module.mine

import com.torverex.book.TestBackend
import com.torverex.book.module.mine.account.AccountActivity
import com.torverex.book.module.mine.account.AccountFragment
import com.torverex.book.until
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AccountTest {

    @Test
    fun spendingAndTopUpsEachUnderTheirMonth() {
        TestBackend.fresh()
        TestBackend.signIn("13912345678")
        // the answer comes before the pager has made its pages
        val controller = Robolectric.buildActivity(AccountActivity::class.java).create().start()
        val account = controller.get()
        until("answer") { account.viewModel.accountLiveData.value != null }
        controller.resume().visible()
        fun tabs() = account.supportFragmentManager.fragments.filterIsInstance<AccountFragment>()
        until("both tabs") { tabs().size == 2 && tabs().all { it.adapter.data.isNotEmpty() } }
        val (spent, topUps) = tabs()
        assertEquals(listOf("2024年05月" to true, "少儿数学思维" to false), spent.adapter.data.map { it.title to it.isTitle })
        assertEquals("-199.00", spent.adapter.data[1].amount)
        assertEquals(listOf("2023年12月" to true, "充值" to false), topUps.adapter.data.map { it.title to it.isTitle })
    }
}
