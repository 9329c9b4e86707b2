/*
 * Course page of the order screen: a paged list of OrderCourseBean backed by
 * OrderViewModel.courseOrderList. initView triggers the first load with viewModel.refresh(),
 * pull-to-refresh goes through the base class's refreshData(), and load-more emits on
 * mRefreshLiveData so courseOrderList fetches from the next offset. Tapping a row opens
 * OrderCourseDetailActivity for that order.
 */
package com.torverex.book.module.mine.order

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseListFragment
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.module.mine.order.detail.OrderCourseDetailActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class OrderCourseFragment :
    BaseListFragment<OrderViewModel, OrderCourseBean>(),
    OnRefreshListener, OnLoadMoreListener {

    companion object Factory {
        fun create(): OrderCourseFragment = OrderCourseFragment()
    }

    override fun initArgs(bundle: Bundle?) {
        // Installed in initArgs, which ignores its bundle; the fragment takes no arguments.
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<OrderCourseBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: OrderCourseBean, position: Int) {
                OrderCourseDetailActivity.start(mContext, item)
            }
        })
    }

    override fun initView() {
        viewModel.refresh()
    }


    override fun createAdapter(): BaseQuickAdapter<OrderCourseBean, *> {
        return OrderCourseAdapter(mContext)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }


    override fun initObserve() {
        // Results from every courseOrderList fetch reach the adapter through observeListResult.
        observeListResult(adapter, viewModel.courseOrderList)
    }

    /**
     * Emits without resetting the page, so the next page is fetched.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.mRefreshLiveData.value = true
    }


    override fun getLayoutId() = R.layout.fragment_order_course

}
