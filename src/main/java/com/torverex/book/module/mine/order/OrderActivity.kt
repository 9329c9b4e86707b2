/*
 * Order screen holding four fragment pages in a ViewPager2 under a TabLayout: books, e-books,
 * courses and other orders. The activity fetches nothing itself; each page loads its own list, and
 * only the book page receives the launch's type extra. Tab titles come from configureTabTitle by
 * position, so its order must match the addFragment order in initView.
 */
package com.torverex.book.module.mine.order

import android.content.Context
import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.SimpleViewModel
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.mine.order.book.OrderBookAllFragment
import com.torverex.book.module.mine.order.ebook.OrderEbookFragment
import com.torverex.book.module.mine.order.other.OrderOtherFragment
import com.torverex.book.utils.TabHelper
import com.google.android.material.tabs.TabLayoutMediator

class OrderActivity : BaseUiActivity<SimpleViewModel>() {

    companion object Launcher {
        /**
         * type defaults to 0 and is read back in initView with the same key and the same default.
         */
        fun start(context: Context, type: Int = 0) {
            context.startActivity(BaseActivity.wrapIntent(context, Intent(context, OrderActivity::class.java).apply {
                putExtra("type", type)
            }))
        }

        private fun configureTabTitle(tab: TabLayout.Tab, position: Int) {
            tab.setText(
                when (position) {
                    0 -> "图书"
                    1 -> "电子书"
                    2 -> "课程"
                    3 -> "其他"
                    else -> ""
                }
            )
        }
    }


    override fun getLayoutId() = R.layout.activity_order

    override fun loadData() {

    }

    override fun initView() {
        val pageAdapter = FragmentPageAdapter(supportFragmentManager, lifecycle)
        pageAdapter.addFragment(OrderBookAllFragment.newInstance(intent.getIntExtra("type", 0)))
        pageAdapter.addFragment(OrderEbookFragment.newInstance())
        pageAdapter.addFragment(OrderCourseFragment.create())
        pageAdapter.addFragment(OrderOtherFragment.newInstance())
        findViewById<ViewPager2>(R.id.view_pager).apply {
            // Swiping is off, so pages change only by selecting tabs.
            isUserInputEnabled = false
            adapter = pageAdapter
            // With the limit at the page count (4), every page stays attached once created and is
            // not rebuilt when tabs switch.
            offscreenPageLimit = pageAdapter.itemCount
        }
        // 设置标题
        TabLayoutMediator(findViewById(R.id.tab_layout), findViewById(R.id.view_pager)) { tab, position ->
            configureTabTitle(tab, position)
        }.attach()
        TabHelper.applyTabStyle(findViewById(R.id.tab_layout))
        pageAdapter.notifyDataSetChanged()
    }

    override fun initObserve() {

    }


    override fun handleIntent(intent: Intent) {

    }

    /**
     * Back opens MainActivity without calling super, so this method does not finish the activity
     * itself.
     */
    override fun onBackPressed() {
        MainActivity.start(this)
    }
}
