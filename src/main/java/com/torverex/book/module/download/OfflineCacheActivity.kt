/*
 * Hosts two OfflineCacheFragment pages, type 1 at index 0 and type 2 at index 1, in a ViewPager2
 * linked to a tab layout. It listens to DownloadManager under its own key only to pass failed
 * tasks to the page of the matching type. The other callbacks do nothing, and the listener is
 * removed in onDestroy.
 */
package com.torverex.book.module.download

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torverex.base.adapter.FragmentPageAdapter
import com.torverex.book.R
import com.torverex.book.base.BaseUiActivity
import com.torverex.book.download.DownloadInfoBean
import com.torverex.book.vm.DownloadVM
import app.download.DownloadListener2
import app.download.DownloadManager

class OfflineCacheActivity : BaseUiActivity<DownloadVM>() {

    /**
     * Kept in page order, so onFailed can pick a page by type: index 0 for type 1 and index 1 for
     * type 2.
     */
    private val fragments = arrayListOf<OfflineCacheFragment>()
    private lateinit var mPageAdapter: FragmentPageAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_offline_cache
    }

    override fun initObserve() {
    }

    override fun handleIntent(intent: Intent) {
        DownloadManager.getInstance().addListener("OfflineCacheActivity",object : DownloadListener2{
            override fun onStarted(sqlDownLoadInfo: DownloadInfoBean) {
            }

            override fun onPaused(sqlDownLoadInfo: DownloadInfoBean, isStop: Boolean) {
            }

            override fun onCompleted(sqlDownLoadInfo: DownloadInfoBean) {
            }

            override fun onFailed(sqlDownLoadInfo: DownloadInfoBean) {
                // Failures of any type other than 1 or 2 are ignored.
                if (sqlDownLoadInfo.type == 1){
                    fragments[0].updateTask(sqlDownLoadInfo)
                } else if (sqlDownLoadInfo.type == 2) {
                    fragments[1].updateTask(sqlDownLoadInfo)
                }
            }

            override fun onStatusChanged(sqlDownLoadInfo: DownloadInfoBean, isStart: Boolean) {
            }
        })
    }

    override fun initView() {
        val adapter = FragmentPageAdapter(supportFragmentManager, this.lifecycle)
        val book = OfflineCacheFragment.create(1)
        val course = OfflineCacheFragment.create(2)
        fragments.add(book)
        fragments.add(course)
        adapter.addFragment(book)
        adapter.addFragment(course)

        mPageAdapter = adapter

        val viewPager2 = findViewById<ViewPager2>(R.id.vp_pager)
        viewPager2.apply {

            this.adapter = mPageAdapter
            // The limit equals the page count (2), so neither page is released while off screen.
            offscreenPageLimit = mPageAdapter.itemCount
        }

        // attach creates one tab per adapter page and names each one through configureTab.
        TabLayoutMediator(findViewById(R.id.tab_layout), findViewById(R.id.vp_pager)) { tab, position ->
            configureTab(tab, position)
        }.attach()
    }


    private fun configureTab(tab: TabLayout.Tab, i: Int) {
        // Position 0 is the book tab, and every other position is labelled as courses.
        tab.text = if (i == 0) "图书" else "课程"
    }

    override fun onDestroy() {
        DownloadManager.getInstance().removeListener("OfflineCacheActivity")
        super.onDestroy()
    }

    override fun loadData() {
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, OfflineCacheActivity::class.java).apply {
                // An Activity can be started from a non-Activity context only with
                // FLAG_ACTIVITY_NEW_TASK.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            })
        }
    }
}
