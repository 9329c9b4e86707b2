/*
 * Shows a shop screen with a banner carousel, a row of category tabs over a pager of
 * BookListFragment pages, and search and cart buttons. bindViews wires up the views and click
 * handlers, and initObserve fills them from the view model's banner, category and cart-count
 * results. The categories list is shared by the tab labels, the page callback and the category
 * observer. It has to stay in the same order as the adapter's fragments, so that position i always
 * means categories[i].
 */
package com.torverex.book.module.mall

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseFragment
import com.torverex.base.utils.OnDoubleClickBannerListener
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.bean.BannerBean
import com.torverex.book.bean.CategoryBean
import com.torverex.book.module.book.BookListFragment
import com.torverex.book.module.home.adapter.BannerHomeAdapter
import com.torverex.book.module.mall.cart.CartActivity
import com.torverex.book.module.search.SearchActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.TabHelper
import com.youth.banner.Banner
import com.youth.banner.indicator.RectangleIndicator
import kotlinx.android.synthetic.main.fragment_mall.*

class MallFragment : BaseFragment<MallViewModel>() {
    private lateinit var mFragmentPageAdapter: FragmentPageAdapter
    // Replaced as a whole each time banner data arrives, so the banner adapter gets the new list
    // through setDatas.
    private var banners = mutableListOf<BannerBean>()
    // Changed in place, never reassigned, because the tab-label lambda and the page callback read
    // this same list.
    private var categories = mutableListOf<CategoryBean>()

    companion object {
        fun create(): MallFragment {
            return MallFragment()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mall
    }

    override fun initArgs(bundle: Bundle?) {

    }

    override fun initView() {

    }

    override fun bindViews(view: View) {
        view.findViewById<Banner<BannerBean, BannerHomeAdapter>>(R.id.banner).run {
            setAdapter(BannerHomeAdapter(mContext, banners))
            addBannerLifecycleObserver(this@MallFragment)
            setIndicator(RectangleIndicator(mContext))
            setOnBannerListener(object : OnDoubleClickBannerListener<BannerBean>() {
                override fun onClickBanner(data: BannerBean, position: Int) {
                    // Only banners that have a link open a web page. Clicks on any other banner do
                    // nothing.
                    if (TextUtils.isEmpty(data.linkUrl).not()) WebActivity.launch(
                        mContext,
                        data.linkUrl
                    )
                }
            })
        }

        mFragmentPageAdapter = FragmentPageAdapter(childFragmentManager, lifecycle)
        view_pager.run {
            // Swiping is off, so pages change only when a tab is picked.
            isUserInputEnabled = false
            adapter = mFragmentPageAdapter
            offscreenPageLimit = 1
            registerOnPageChangeCallback(pagerChangeCallback)
        }
        // Tab titles are read from categories by position, so categories must be filled before the
        // adapter is notified.
        TabLayoutMediator(tab_layout, view_pager) { tab, position ->
            tab.text = categories[position].name
        }.attach()
        TabHelper.applyTabStyle(tab_layout)
        tv_search.setOnDoubleClickListener {
            SearchActivity.start(mContext, 2)
        }
        iv_cart.setOnDoubleClickListener {
            // The cart opens only for a logged-in user. Anyone else gets the login dialog.
            if (LoginUtils.isLoggedIn()) {
                CartActivity.start(mContext)
            } else {
                LoginUtils.showLoginDialog(mContext)
            }
        }
    }

    // Hands the selected category id to the page's list fragment
    private val pagerChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            // The fragment may not be attached yet on the first selection, so nothing is done
            // until isAdded is true.
            val fragment = mFragmentPageAdapter.getFragment(position)
            if (fragment?.isAdded == true) {
                // The bounds check covers selection events that fire while categories has just
                // been cleared and rebuilt.
                if (position < categories.size) {
                    (fragment as BookListFragment).setCategoryId(categories[position].id)
                }
            }
        }
    }

    override fun onDestroy() {
        // The null check covers the case where the view is already gone by the time the fragment
        // is destroyed.
        view_pager?.run {
            unregisterOnPageChangeCallback(pagerChangeCallback)
        }
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume lets the banner, categories and cart count be loaded again
        // whenever the screen comes back.
        viewModel.refresh()
    }

    override fun initObserve() {
        observeResult(viewModel.bannerLiveData, block = {
            banners = it.data.toMutableList()
            if (banners.isEmpty()) banners.add(BannerBean("", ""))
            requireView().findViewById<Banner<BannerBean, BannerHomeAdapter>>(R.id.banner).apply {
                // Gives the new list to the existing adapter and redraws it.
                adapter.setDatas(banners)
                adapter.notifyDataSetChanged()
            }
        })
        observeResult(viewModel.categoryLiveData, block = {
            val data = it.data.toMutableList()
            // The first tab lists books of every category
            data.add(0, CategoryBean("全部", 0))
            if (data == categories) return@observeResult
            categories.clear()
            mFragmentPageAdapter.clearFragments()
            categories.addAll(data)
            data.forEach {
                // Adds one page per category in list order, so page positions match the tabs.
                mFragmentPageAdapter.addFragment(BookListFragment.newInstanceById(it.id))
            }
            mFragmentPageAdapter.notifyDataSetChanged()
        })
        // The badge shows the count and is hidden when the count is 0 or less.
        observeResult(viewModel.cartCountLiveData, block = {
            tv_cart_count.text = it.data.toString()
            tv_cart_count
                .setVisibility(if (it.data > 0) View.VISIBLE else View.GONE)
        })
    }


}
