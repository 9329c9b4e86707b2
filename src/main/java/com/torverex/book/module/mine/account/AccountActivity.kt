/*
 * Shows an account screen with two tabs of log lists that share one view model. handleIntent puts
 * two AccountFragment pages into a ViewPager and links them to the tab strip, and loadData asks
 * the view model to refresh. When the account result arrives, initObserve sends the charge logs to
 * one page and the pay logs to the other. The pages may not have views yet at that point, so each
 * fragment holds on to its list until it does.
 */
package com.torverex.book.module.mine.account

import android.content.Context
import android.content.Intent
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import kotlinx.android.synthetic.main.activity_account.*

class AccountActivity : BaseUiActivity<AccountViewModel>() {

    companion object {

        fun launch(context: Context) {
            val intent = Intent(context, AccountActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    // Built on first use in handleIntent, so the pages are added only once the intent is handled.
    private val fragmentPageAdapter by lazy {
        FragmentPageAdapter(supportFragmentManager, lifecycle)
    }
    // Added first, so it is page 0 and gets the first tab title.
    private val payFragment by lazy {
        AccountFragment.create()
    }
    private val chargeFragment by lazy {
        AccountFragment.create()
    }

    override fun getLayoutId() = R.layout.activity_account

    override fun initView() {
    }

    override fun handleIntent(intent: Intent) {
        fragmentPageAdapter.addFragment(payFragment)
        fragmentPageAdapter.addFragment(chargeFragment)
        vp_account.adapter = fragmentPageAdapter
        // Keeps both pages alive, so each page's list stays in place when the user switches tabs.
        vp_account.offscreenPageLimit = 2
        TabLayoutMediator(tab_layout, vp_account, ::setTabTitle).attach()
    }

    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        // Only position 0 gets the first title, and every other position gets the second.
        tab.text = if (position == 0) "账户消费" else "账户充值"
    }

    override fun loadData() {
        viewModel.refresh()
    }

    override fun initObserve() {
        observeResult(viewModel.accountLiveData) {
            val data = it.data
            chargeFragment.showPayList(data.chargeLogs)
            payFragment.showPayList(data.payLogs)
        }
    }

}
