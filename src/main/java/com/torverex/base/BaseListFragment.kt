/*
 * Connects a RecyclerView and a SmartRefreshLayout from the fragment's view to a lazily built
 * adapter. Pull-to-refresh and load-more are switched on only when the subclass implements the
 * matching listener. initViews finds both views by id and sets them up. Each setData call then
 * places a page of results into the adapter, moves the view model's page counter on and stops any
 * running refresh or load animation.
 */
package com.torverex.base

import android.view.View
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

abstract class BaseListFragment<VM : BaseListViewModel, T : Any> : BaseFragment<VM>() {

    /**
     * Built on first access, so createAdapter runs once per fragment instance and initRecyclerView
     * attaches that same instance.
     */
    val mAdapter by lazy { createAdapter() }

    var recyclerView: RecyclerView? = null
    var refreshLayout: SmartRefreshLayout? = null

    fun finishLoading() {
        refreshLayout?.apply {
            if (isRefreshing) finishRefresh()
            if (isLoading) finishLoadMore()
        }
    }

    abstract fun createAdapter(): BaseQuickAdapter<T, *>

    open fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(activity)
    }

    fun initRecyclerView() {
        recyclerView?.apply {
            adapter = this@BaseListFragment.mAdapter
            layoutManager = createLayoutManager()
        }
    }

    fun initRefreshLayout() {
        refreshLayout?.apply {
            // The fragment is its own listener; a subclass without the interface gets the gesture
            // disabled.
            if (this@BaseListFragment is OnRefreshListener) {
                setEnableRefresh(true)
                setOnRefreshListener(this@BaseListFragment)
            } else {
                setEnableRefresh(false)
            }

            if (this@BaseListFragment is OnLoadMoreListener) {
                setEnableLoadMore(true)
                setOnLoadMoreListener(this@BaseListFragment)
            } else {
                setEnableLoadMore(false)
            }
        }
    }

    fun refresh() {
        // Going back to the first page makes the next setData call replace the list instead of
        // appending to it.
        viewModel.resetPage()
        initListeners()
    }

    fun setData(list: List<T>?, desc: String = "暂无数据", @DrawableRes icon: Int = R.drawable.icon_empty_default) {
        // Paging is only tracked when the fragment supports loading more
        if (this is OnLoadMoreListener) {
            // An empty page after the first leaves the shown data and the page counter unchanged;
            // only on the first page is the empty view shown.
            if (list.isNullOrEmpty()) {
                if (viewModel.isFirstPage()) setListOrEmpty(mAdapter, ArrayList(), desc, icon)
            } else {
                if (viewModel.isFirstPage()) mAdapter.setList(list) else mAdapter.addData(list)
                // Example: page 1 returns 20 items, so page becomes 2, the next setData appends
                // and getOffset gives 20.
                viewModel.page += 1
            }
            // A null list or one shorter than pageSize ends loading with no more data; a full page
            // turns load-more back on.
            if (viewModel.isLastPage(list)) refreshLayout?.finishLoadMoreWithNoMoreData()
            else refreshLayout?.resetNoMoreData()
        } else {
            setListOrEmpty(mAdapter, list ?: ArrayList(), desc, icon)
        }

        // Runs on every path, so the spinners stop even when the result is empty.
        finishLoading()
    }

    override fun initViews(view: View) {
        // findViewById returns null if the id is missing, and the safe calls in the init methods
        // then do nothing.
        recyclerView = view.findViewById(R.id.rv_list)
        initRecyclerView()
        refreshLayout = view.findViewById(R.id.srl_refresh)
        initRefreshLayout()
    }
}
