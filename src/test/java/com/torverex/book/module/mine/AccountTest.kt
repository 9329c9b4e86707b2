/*
 * Checks that the account screen shows spending and top-up records in two tabs of AccountFragment,
 * each grouped under a month header. The activity is only created and started until the view model
 * holds the backend's answer, and only then resumed and made visible. This makes the pages get
 * built after the data exists, a case each page must still handle. In each tab, row 0 is the month
 * header and row 1 is the newest record.
 */
package com.torverex.book.module.mine

import com.google.android.material.tabs.TabLayout
import com.torverex.book.R
import com.torverex.book.TestBackend
import com.torverex.book.mall.Ui
import com.torverex.book.module.mine.account.AccountActivity
import com.torverex.book.module.mine.account.AccountFragment
import com.torverex.book.row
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
        // A non-null accountLiveData value shows the answer has been stored before any page
        // exists.
        until("answer") { account.viewModel.accountLiveData.value != null }
        // Resuming now is what lets the pager create its pages, after the data has arrived.
        controller.resume().visible()
        fun tabs() = account.supportFragmentManager.fragments.filterIsInstance<AccountFragment>()
        // Both pages must exist and have data before they are split below.
        until("both tabs") { tabs().size == 2 && tabs().all { it.adapter.data.isNotEmpty() } }
        // The destructuring relies on fragment order: the first AccountFragment is spending and
        // the second is top-ups.
        val (spent, topUps) = tabs()
        // data[0] is each tab's month header, so spending starts at 2024年05月 and top-ups at
        // 2023年12月.
        assertEquals(listOf("2024年05月", "2023年12月"), listOf(spent, topUps).map { it.adapter.data[0].title })
        // each record row as shown: what, how much, and its state
        fun shown(tab: AccountFragment) = tab.adapter.recyclerView.row(1).let { row ->
            listOf(R.id.tv_name, R.id.tv_amount, R.id.tv_status).map { Ui.text(row, it) }
        }
        // Spending amounts carry a minus sign; top-ups below carry a plus sign, and both end in
        // the currency unit.
        assertEquals(listOf("少儿数学思维", "-199.00学币", "消费成功"), shown(spent))
        // The top-ups tab is selected before its row is read.
        account.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        assertEquals(listOf("购买充值", "+50.00学币", "充值成功"), shown(topUps))
    }
}
