/*
 * A BaseActivity for list screens with a RecyclerView (rv_list) and a SmartRefreshLayout
 * (srl_refresh). initView finds both views, attaches the adapter from createAdapter with a linear
 * layout manager, and turns on pull-to-refresh or load-more only when the subclass implements
 * OnRefreshListener or OnLoadMoreListener. Paging state lives in the BaseListViewModel's page.
 * refresh resets the page and reloads, and setData and addMoreData replace rows on the first page,
 * append them on later pages, and advance page after each non-empty result.
 */
package com.torverex.base

import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

abstract class BaseListActivity<VM : BaseListViewModel, T> : BaseActivity<VM>() {

    /**
     * createAdapter is called once, on first access. The same adapter is reused for the life of
     * the activity.
     */
    private val adapter: BaseQuickAdapter<T, *> by lazy {
        createAdapter()
    }

    abstract fun createAdapter(): BaseQuickAdapter<T, *>




    /**
     * Stops only the animations that are running. Call it after every data delivery so the header
     * or footer does not keep spinning.
     */
    fun finishRefreshAndLoad() {
        refreshLayout?.apply {
            if (isLoading) finishLoadMore()
            if (isRefreshing) finishRefresh()
        }
    }

    fun createLayoutManager(): RecyclerView.LayoutManager = LinearLayoutManager(this)

    fun setupRecyclerView() {
        // Inside apply, adapter refers to RecyclerView.adapter, so the qualified getAdapter
        // supplies this activity's adapter. Both steps do nothing when rv_list is missing.
        recyclerView?.apply {
            adapter = this@BaseListActivity.getAdapter()
            layoutManager = createLayoutManager()
        }
    }

    fun setupRefreshLayout() {
        refreshLayout?.apply {
            // The listener capability is taken from the subclass's interfaces. A subclass that
            // does not implement the interface has that gesture switched off.
            if (this@BaseListActivity is OnRefreshListener) {
                setEnableRefresh(true)
                setOnRefreshListener(this@BaseListActivity as OnRefreshListener)
            } else {
                setEnableRefresh(false)
            }
            if (this@BaseListActivity is OnLoadMoreListener) {
                setEnableLoadMore(true)
                setOnLoadMoreListener(this@BaseListActivity as OnLoadMoreListener)
            } else {
                setEnableLoadMore(false)
            }
        }
    }

    fun refresh() {
        // The page is reset before loadData, so the next setData sees the first page and replaces
        // the rows.
        getViewModel().resetPage()
        loadData()
    }


    /**
     * 列表加载数据
     * @param list
     * @param desc 数据为空时，提示文案
     * @param iconRes 数据为空时，占位图
     */
    fun setData(list: List<T>?, desc: String = "暂无数据", @DrawableRes iconRes: Int = R.drawable.icon_empty_default) {

        // Paging path. Starting on the first page, 20 rows call setNewInstance and advance page by
        // one. Another 20 rows then call addData and advance it again.
        if (this is OnLoadMoreListener) {
            if (list != null && list.isNotEmpty()) {
                if (getViewModel().isFirstPage()) {
                    getAdapter().setNewInstance(list)
                } else {
                    getAdapter().addData(list)
                }
                val model = getViewModel()
                model.page = model.page + 1
            } else {
                // An empty first page shows the placeholder. An empty later page passes the
                // current rows back, so they stay on screen.
                setList(getAdapter(), if (getViewModel().isFirstPage()) listOf() else getAdapter().data, desc, iconRes)
            }
            //已经到底部
            if (getViewModel().isLastPage(list)) {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        } else {
            // Activities that are not OnLoadMoreListener always treat the list as the complete data. A null list
            // is shown as empty.
            setList(getAdapter(), list ?: listOf(), desc, iconRes)
        }

        finishRefreshAndLoad()
    }

    fun getAdapter(): BaseQuickAdapter<T, *> = adapter

    var recyclerView: RecyclerView? = null
    var refreshLayout: SmartRefreshLayout? = null

    /**
     * 加载更多数据后的处理
     */
    fun addMoreData(list: List<T>?) {
        // Same paging as setData, except that an empty result only re-sets the current rows and
        // never switches to the placeholder view.
        if (this is OnLoadMoreListener) {
            if (list != null && list.isNotEmpty()) {
                if (getViewModel().isFirstPage()) {
                    getAdapter().setNewInstance(list)
                } else {
                    getAdapter().addData(list)
                }
                val model = getViewModel()
                model.page = model.page + 1
            } else {
                getAdapter().setList(getAdapter().data)
            }

            if (getViewModel().isLastPage(list)) {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        } else {
            // A null list clears the adapter.
            getAdapter().setList(list ?: ArrayList())
        }
        finishRefreshAndLoad()
    }

    /**
     * Each view is assigned before its setup call, because the setup methods read the fields.
     * BaseActivity.onCreate calls initView before loadData, so the list is wired before the first
     * load.
     */
    override fun initView() {
        recyclerView = findViewById(R.id.rv_list)
        setupRecyclerView()
        refreshLayout = findViewById(R.id.srl_refresh)
        setupRefreshLayout()
    }
}
