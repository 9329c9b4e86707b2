/*
 * Turns an activity into a list screen. initView looks up the list view and the pull-to-refresh
 * layout by fixed ids, then attaches the lazily created adapter and a layout manager. It enables
 * refresh or load-more only for the features the subclass implements as listeners. Results go to
 * setListData, which passes this activity's adapter on to the shared list-filling logic.
 * getRefreshLayout exposes the same layout so that logic can stop the refresh and load-more
 * indicators. refreshData resets the view model's page before reloading, so the next result is
 * treated as the first page.
 */
package com.torverex.base.base

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import com.torverex.base.R

import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 带列表的Activity
 * viewModel必须是[BaseListViewModel]的子类
 */
abstract class BaseListActivity<VM : BaseListViewModel, T> : BaseActivity<VM>() {

    /**
     * 适配器，首次使用时创建
     */
    val adapter by lazy { createAdapter() }

    /**
     * 创建适配器 因为定义为抽象方法，子类继承此类会必须实现此方法
     */
    abstract fun createAdapter(): BaseQuickAdapter<T, *>

    var recyclerView: RecyclerView? = null

    /**
     * 下拉刷新和上拉加载更多的布局，仅在xml定义了此布局才会正常初始化
     */
    private var refreshLayout: SmartRefreshLayout? = null

    /**
     * 提供自定义布局管理器
     */
    open fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    /**
     * Does nothing when the layout has no rv_list view, since recyclerView then stays null.
     */
    fun setupRecyclerView() {
        recyclerView?. let {
            it.adapter = adapter
            it.layoutManager = createLayoutManager()
        }
    }

    /**
     * 根据是否实现刷新、加载更多监听来开启对应功能
     */
    fun setupRefreshLayout() {
        refreshLayout?.apply {
            // Subclasses opt in by implementing OnRefreshListener or OnLoadMoreListener. The
            // activity itself is then passed as the listener; otherwise that feature is disabled.
            if (this@BaseListActivity is OnRefreshListener) {
                setEnableRefresh(true)
                setOnRefreshListener(this@BaseListActivity)
            } else {
                setEnableRefresh(false)
            }
            if (this@BaseListActivity is OnLoadMoreListener) {
                setEnableLoadMore(true)
                setOnLoadMoreListener(this@BaseListActivity)
            } else {
                setEnableLoadMore(false)
            }
        }
    }

    override fun getRefreshLayout(): SmartRefreshLayout? {
        return refreshLayout
    }

    /**
     * 刷新数据
     */
    fun refreshData() {
        // Reset must come first, because the page number decides whether the next result replaces
        // the list or is appended to it.
        viewModel.resetPage()
        loadData()
    }

    fun setListData(list: List<T>?, desc: String = "暂无数据", @DrawableRes icon: Int = R.drawable.icon_empty_default, replace: Boolean = true) {
        super.setListData(adapter, list, desc, icon, replace)
    }

    override fun initView() {
        recyclerView = findViewById(R.id.rv_list)
        setupRecyclerView()

        refreshLayout = findViewById(R.id.srl_refresh)
        setupRefreshLayout()
    }


}
