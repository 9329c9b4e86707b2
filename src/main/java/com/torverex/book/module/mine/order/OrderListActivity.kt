/*
 * Shows the order list with pull-to-refresh and load-more, using OrderAdapter rows. Both gestures
 * end in loadData, which sets the view model's mRefreshLiveData to true. Refresh calls resetPage
 * first, while load-more keeps the current page. initObserve passes each courseOrderList result's
 * data to setListData. Double-clicking a row opens OrderDetailActivity for that order.
 */
package com.torverex.book.module.mine.order

import android.content.Context
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.module.mine.order.detail.OrderDetailActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 描述：订单列表页面
 */
class OrderListActivity : BaseUiListActivity<OrderViewModel, OrderCourseBean>(), OnRefreshListener, OnLoadMoreListener {

    companion object {
        fun start(context: Context) {
            val starter = Intent(context, OrderListActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, starter))
        }
    }

    override fun getLayoutId() = R.layout.activity_order_list
    override fun createAdapter() = OrderAdapter(this)


    // 下拉刷新：重置页码后重新加载
    override fun onRefresh(refreshLayout: RefreshLayout) {
        // resetPage must run before loadData, because setting the flag is what triggers the
        // request, and the reset page has to be in place by then.
        viewModel.resetPage()
        loadData()
    }

    // 上拉加载更多
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Load-more skips the reset, so the list goes on from whatever page the view model holds.
        loadData()
    }

    override fun loadData() {
        // The activity never asks for data directly; any fetch follows from the view model
        // reacting to this flag.
        viewModel.mRefreshLiveData.value = true
    }
    override fun initObserve() {
        // 获取订单信息
        observeResult(viewModel.courseOrderList) {
            setListData(it.data)
        }
    }

    override fun handleIntent(intent: Intent) {
        setTitle("我的订单")
        // 点击事件监听
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<OrderCourseBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: OrderCourseBean, position: Int) {
                OrderDetailActivity.start(this@OrderListActivity, item)
            }
        })
    }
}
