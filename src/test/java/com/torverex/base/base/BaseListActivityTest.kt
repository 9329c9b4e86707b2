/*
 * Tests BaseListActivity's paging with a page size of two. The first page received replaces the
 * adapter data and later pages are appended. A page shorter than the page size marks the footer as
 * having no more data, and an empty first page shows the empty view. PageActivity routes each
 * LiveData value into setListData, so the tests drive paging just by setting values.
 */
package com.torverex.base.base

import android.content.Intent
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.torverex.base.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseListActivityTest {

    class PageViewModel : BaseListViewModel() {
        /**
         * With two items per page, a one-item page is the short page that ends loading.
         */
        override var pageSize = 2
        val pages = MutableLiveData<List<String>>()
    }

    class PageActivity : BaseListActivity<PageViewModel, String>(), OnRefreshListener, OnLoadMoreListener {
        override fun getLayoutId() = R.layout.include_list_layout
        override fun handleIntent(intent: Intent) {}
        override fun loadData() {}
        override fun initObserve() {
            // Every value set on pages becomes one page for setListData, in the order it is set.
            observeData(viewModel.pages) { setListData(it) }
        }
        override fun createAdapter() = object : BaseQuickAdapter<String, BaseViewHolder>(android.R.layout.simple_list_item_1) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(android.R.id.text1, item)
            }
        }
        override fun onRefresh(refreshLayout: RefreshLayout) = refreshData()
        override fun onLoadMore(refreshLayout: RefreshLayout) = loadData()
    }

    /**
     * The footer's no-more-data state is read by reflection from a private field of
     * SmartRefreshLayout; idling first lets posted updates land.
     */
    private fun noMoreData(layout: SmartRefreshLayout): Boolean {
        shadowOf(Looper.getMainLooper()).idle()
        return SmartRefreshLayout::class.java.getDeclaredField("mFooterNoMoreData")
            .apply { isAccessible = true }.getBoolean(layout)
    }

    @Test
    fun firstPageReplacesLaterPagesAppendAndAShortPageEndsLoading() {
        val activity = Robolectric.buildActivity(PageActivity::class.java).create().start().resume().get()
        val layout = activity.getRefreshLayout()!!

        // Trace: "a","b" is the first page and replaces the data; "c","d" follows and is appended
        // to give a, b, c, d. Both pages are full, so loading stays open.
        activity.viewModel.pages.value = listOf("a", "b")
        activity.viewModel.pages.value = listOf("c", "d")
        assertEquals(listOf("a", "b", "c", "d"), activity.adapter.data)
        assertFalse(noMoreData(layout))

        // One item is fewer than the page size of two, so it is appended and the footer switches
        // to no more data.
        activity.viewModel.pages.value = listOf("e")
        assertEquals(listOf("a", "b", "c", "d", "e"), activity.adapter.data)
        assertTrue(noMoreData(layout))

        // After refreshData the next page is treated as a first page again: it replaces the data,
        // and the offset then equals that page's two items.
        activity.refreshData()
        activity.viewModel.pages.value = listOf("x", "y")
        assertEquals(listOf("x", "y"), activity.adapter.data)
        assertEquals(2, activity.viewModel.getOffset())
    }

    @Test
    fun anEmptyFirstPageShowsTheEmptyView() {
        val activity = Robolectric.buildActivity(PageActivity::class.java).create().start().resume().get()
        // An empty list as the first page leaves the adapter empty and turns on its empty view.
        activity.viewModel.pages.value = emptyList()
        assertTrue(activity.adapter.data.isEmpty())
        assertTrue(activity.adapter.hasEmptyView())
    }
}
