/*
 * Hosts the book-order screen as five ViewPager2 pages, one OrderBookFragment per status filter,
 * with tab titles kept in step by TabLayoutMediator. newInstance stores an int under "type", and
 * bindViews reads it back as the page index to open. That value therefore picks a tab position,
 * not an order status.
 */
package com.torverex.book.module.mine.order.book

import android.os.Bundle
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseFragment
import com.torverex.base.base.SimpleViewModel
import com.torverex.book.R
import com.torverex.book.utils.OrderStatus

class OrderBookAllFragment: BaseFragment<SimpleViewModel>() {

    companion object {
        /**
         * Example: newInstance(2) opens the third page, the awaiting-shipment tab, while 0, or
         * missing arguments, opens the all-orders tab.
         */
        fun newInstance(type: Int): OrderBookAllFragment {
            val fragment = OrderBookAllFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.fragment_order_book_all

    override fun initArgs(bundle: Bundle?) {
    }

    override fun initView() {
    }

    override fun initObserve() {
    }

    private fun configureTab(titleList: ArrayList<String>, tab: TabLayout.Tab, i: Int) {
        // titleList must hold at least as many entries as the pager has pages, or this index
        // throws.
        tab.text = titleList[i]
    }

    override fun bindViews(view: View,) {
        val titles = arrayListOf("全部", "待付款", "待发货", "待收货", "已完成")
        val adapter = FragmentPageAdapter(childFragmentManager, lifecycle)
        // -1 is passed as the status for the unfiltered tab; this page order must match the order
        // of the titles list.
        adapter.addFragment(OrderBookFragment.newInstance(-1))
        adapter.addFragment(OrderBookFragment.newInstance(OrderStatus.WAIT_FOR_BUYER_PAY))
        adapter.addFragment(OrderBookFragment.newInstance(OrderStatus.WAIT_FOR_SELLER_DELIVERY))
        adapter.addFragment(OrderBookFragment.newInstance(OrderStatus.SELLER_DELIVERED))
        adapter.addFragment(OrderBookFragment.newInstance(OrderStatus.FINISH))
        requireView().findViewById<ViewPager2>(R.id.view_pager).run {
            this.adapter = adapter
            // Keeps one page on each side of the current one alive.
            offscreenPageLimit = 1
        }

        TabLayoutMediator(
            requireView().findViewById(R.id.tab_layout),
            requireView().findViewById(R.id.view_pager),
            TabLayoutMediator.TabConfigurationStrategy { tab, i -> configureTab(titles, tab, i) }
        ).attach()

        requireView().findViewById<ViewPager2>(R.id.view_pager).setCurrentItem(arguments?.getInt("type") ?: 0)
    }
}
