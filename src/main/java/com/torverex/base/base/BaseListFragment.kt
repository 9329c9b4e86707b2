/*
 * Gives a fragment the same list behaviour as the activity base class. bindViews finds rv_list and
 * srl_refresh in the inflated view, attaches the lazy adapter and a layout manager, and switches
 * refresh and load-more on only when the fragment implements the matching listener. setListData
 * forwards results with this fragment's adapter, and getRefreshLayout lets that shared logic stop
 * the indicators. refreshData rewinds the view model's paging to the first page and then calls
 * initView.
 */
package com.torverex.base.base

import android.view.View

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.torverex.base.R

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

abstract class BaseListFragment<VM : BaseListViewModel, T> : BaseFragment<VM>() {

    var recyclerView: RecyclerView? = null

    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * Runs with the fragment's root view; if either id is missing, the matching field stays null
     * and its setup step is skipped.
     */
    override fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.rv_list)
        setupRecyclerView()

        refreshLayout = view.findViewById(R.id.srl_refresh)
        setupRefreshLayout()
    }

    /**
     * 适配器，首次使用时创建
     */
    val adapter by lazy { createAdapter() }

    /**
     * 创建适配器 因为定义为抽象方法，子类继承此类会必须实现此方法
     */
    abstract fun createAdapter(): BaseQuickAdapter<T, *>

    /**
     * 提供自定义布局管理器
     */
    open fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(activity)

    fun setupRecyclerView() {
        // The adapter is created lazily on first use, so the list view and adapter share one
        // instance.
        recyclerView ?.let {
            it.adapter = adapter
            it.layoutManager = createLayoutManager()
        }
    }

    /**
     * 根据是否实现刷新、加载更多监听来开启对应功能
     */
    fun setupRefreshLayout() {
        refreshLayout?. apply {
            // Implementing OnRefreshListener or OnLoadMoreListener is the only switch. The fragment
            // itself is passed as the listener; otherwise that feature is disabled.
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

    /**
     * 刷新数据
     */
    fun refreshData() {
        // Resetting first means the next result handed to setListData takes the first-page path
        // and replaces the list instead of appending.
        viewModel.resetPage()
        initView()
    }

    fun setListData(list: List<T>?, desc: String = "暂无数据", @DrawableRes icon: Int = R.drawable.icon_empty_default, replace: Boolean = true) {
        super.setListData(adapter, list, desc, icon, replace)
    }

    override fun getRefreshLayout(): SmartRefreshLayout? {
        return refreshLayout
    }
}
