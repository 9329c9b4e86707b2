/*
 * Lists VIP orders with the same BaseListFragment pattern as the e-book list, rendering rows with
 * OrderOtherAdapter from observations of viewModel.otherOrderList. A double-tap on a row opens
 * OrderVipDetailActivity with the tapped VipOrderBean. Loading starts in initView through
 * viewModel.refreshOtherList(). The class uses OrderViewModel, as the e-book list does, but reads
 * a separate LiveData and triggers a separate request.
 */
package com.torverex.book.module.mine.order.other

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseListFragment
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.bean.VipOrderBean
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.module.mine.order.detail.OrderVipDetailActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class OrderOtherFragment : BaseListFragment<OrderViewModel, VipOrderBean>(), OnRefreshListener, OnLoadMoreListener {
    companion object {
        fun newInstance() = OrderOtherFragment()
    }
    
    override fun initArgs(bundle: Bundle?) {
        // The detail screen opens only on the double-tap path of OnDoubleItemClickListener, which
        // hands over the VipOrderBean of the tapped row.
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<VipOrderBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: VipOrderBean, i: Int) {
                OrderVipDetailActivity.start(mContext, item)
            }
        })
    }

    override fun initView() {
        viewModel.refreshOtherList()
    }

    override fun createAdapter(): BaseQuickAdapter<VipOrderBean, *> {
        return OrderOtherAdapter(mContext)
    }

    /**
     * onRefresh reloads through the inherited refreshData.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    /**
     * onLoadMore goes through initView, so it issues viewModel.refreshOtherList() again.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initView()
    }

    override fun initObserve() {
        // Rows and loading state follow viewModel.otherOrderList, so each refreshOtherList() call
        // takes effect here only through that LiveData.
        observeListResult(adapter, viewModel.otherOrderList)
    }

    override fun getLayoutId(): Int = R.layout.fragment_order_course
}
