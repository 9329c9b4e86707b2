/*
 * Hosts the five main tabs: initView fills a ViewPager2 with the home, mall, find, bookshelf and
 * mine fragments and wires the bottom navigation to switch pages and status bar colours through
 * onBottomNavItemSelected. initObserve watches the view model's version and user streams to show
 * an update dialog or an activation prompt. A second back press in quick succession closes every
 * activity and ends the process.
 */
package com.torverex.book.module.main

import android.content.Context
import android.content.Intent
import android.view.MenuItem

import androidx.annotation.ColorRes
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.ActivityManager
import com.torverex.base.utils.DoubleClickHelper
import com.torverex.base.utils.ktxRunOnUiDelay
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.dialog.UpdateVersionDialog
import com.torverex.book.module.bookshelf.BookshelfFragment
import com.torverex.book.module.find.FindFragment
import com.torverex.book.module.home.HomeFragment
import com.torverex.book.module.mall.MallFragment
import com.torverex.book.module.mine.MineFragment
import com.torverex.book.utils.LoginUtils

import com.gyf.immersionbar.ImmersionBar

import kotlin.system.exitProcess

class MainActivity : BaseUiActivity<MainViewModel>() {

    companion object {
        /**
         * Starts the activity with the intent wrapped by BaseActivity.wrapIntent for the given
         * context.
         */
        fun start(context: Context) {
            val intent = Intent(context, MainActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    lateinit var mPageAdapter: FragmentPageAdapter

    override fun getLayoutId() = R.layout.activity_main

    override fun initStatusBar() {
        setStatusBarColor(R.color.bg_gray)
    }

    /**
     * Shared by initStatusBar and the tab handler so each tab can recolour the status bar;
     * fitsSystemWindows and dark status bar text are applied every time.
     */
    fun setStatusBarColor(@ColorRes colorId: Int) {
        ImmersionBar.with(this).run {
            fitsSystemWindows(true)
            statusBarColor(colorId)
            statusBarDarkFont(true)
            init()
        }
    }

    override fun loadData() {}

    override fun handleIntent(intent: Intent) {

    }

    override fun initView() {
        // ViewPage2+Fragment
        mPageAdapter = FragmentPageAdapter(supportFragmentManager, lifecycle).apply {
            // Fragment order fixes the page indices 0 to 4 that onBottomNavItemSelected selects,
            // so reordering here must be mirrored there.
            addFragment(HomeFragment.newInstance())
            addFragment(MallFragment.create())
            addFragment(FindFragment.newInstance())
            addFragment(BookshelfFragment.newInstance())
            addFragment(MineFragment.newInstance())
        }
        findViewById<BottomNavigationView>(R.id.home_navigation).run {
            // A null tint list leaves the menu icons in their own drawable colours.
            itemIconTintList = null
            setOnItemSelectedListener {
                onBottomNavItemSelected(this@MainActivity, it)
            }
        }
        findViewById<ViewPager2>(R.id.home_pager).run {
            // Swiping is off so pages change only through the bottom navigation, and an offscreen
            // limit equal to the page count keeps all five fragments alive.
            isUserInputEnabled = false
            adapter = mPageAdapter
            offscreenPageLimit = mPageAdapter.itemCount
        }
    }

    override fun onBackPressed() {
        // Super is not called, so back never simply finishes this screen: the first press only
        // shows a toast, and a press the helper counts as a double click within 1000 finishes all
        // activities and exits after a 300 delay.
        if (DoubleClickHelper.isDoubleClickWithin(1000)) {
            ktxRunOnUiDelay(300) {
                ActivityManager.finishAll()
                exitProcess(0)
            }
        } else {
            showStringToast("再按一次退出")
        }
    }

    override fun initObserve() {
        // 检测版本更新
        observeData(viewModel.versionLiveData) { result ->
            result.getOrNull()?.let { version ->
                LoginUtils.setDebugEnabled(version.isPadding)
                // The update dialog appears only when versionCode is greater than 410; otherwise
                // only the debug flag is applied.
                if (version.versionCode > 410) {
                    UpdateVersionDialog.Builder(this)
                        .apply { setVersionBean(version) }
                        .create().show()
                }
            }
        }
        // 获取用户信息
        if (LoginUtils.isLoggedIn()) {
            // The user stream is observed only when already logged in, and a user whose activated
            // value is 0 gets the activation dialog.
            observeResult(viewModel.userLiveData) { result ->
                val user = result.data
                // 账号激活弹窗
                if (user.activated == 0) {
                    LoginUtils.showActivatedDialog(this)
                }
            }
        }
    }

}

/**
 * Switches the pager without animation and recolours the status bar for the chosen tab, returning
 * true so the item shows as selected; an unknown item id returns false and leaves the selection
 * unchanged.
 */
private fun onBottomNavItemSelected(activity: MainActivity, item: MenuItem): Boolean {
    when (item.itemId) {
        R.id.menu_home -> {
            // 首页
            activity.setStatusBarColor(R.color.bg_gray)
            activity.findViewById<ViewPager2>(R.id.home_pager).setCurrentItem(0, false)
            return true
        }
        R.id.menu_mall -> {
            // 商城
            activity.setStatusBarColor(R.color.bg_mall)
            activity.findViewById<ViewPager2>(R.id.home_pager).setCurrentItem(1, false)
            return true
        }
        R.id.menu_find -> {
            // 发现
            activity.setStatusBarColor(R.color.white)
            activity.findViewById<ViewPager2>(R.id.home_pager).setCurrentItem(2, false)
            return true
        }
        R.id.menu_book -> {
            // 书架
            activity.setStatusBarColor(R.color.white)
            activity.findViewById<ViewPager2>(R.id.home_pager).setCurrentItem(3, false)
            return true
        }
        R.id.menu_mine -> {
            // 我的
            activity.setStatusBarColor(R.color.white)
            activity.findViewById<ViewPager2>(R.id.home_pager).setCurrentItem(4, false)
            return true
        }
    }
    return false
}
