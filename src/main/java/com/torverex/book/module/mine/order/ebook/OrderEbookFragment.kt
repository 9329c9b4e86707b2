/*
 * Lists e-book orders on top of BaseListFragment, with rows drawn by OrderEbookAdapter and fed by
 * observing viewModel.ebookOrderList through observeListResult. A double-tap on a row opens
 * OrderEbookDetailActivity for that order. The first load starts in initView through
 * viewModel.refresh(). Pull-to-refresh and load-more are wired through the refresh-layout listener
 * interfaces this class implements.
 */
package com.torverex.book.module.mine.order.ebook

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseListFragment
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.module.mine.order.detail.OrderEbookDetailActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class OrderEbookFragment : BaseListFragment<OrderViewModel, OrderBookBean>(), OnRefreshListener, OnLoadMoreListener {
    companion object {
        fun newInstance() = OrderEbookFragment()
    }
    
    override fun initArgs(bundle: Bundle?) {
        // OnDoubleItemClickListener calls onItemDoubleClick with the tapped OrderBookBean already
        // resolved, and that bean is passed straight to the detail screen.
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<OrderBookBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: OrderBookBean, i: Int) {
                OrderEbookDetailActivity.start(mContext, item)
            }
        })
    }

    override fun initView() {
        viewModel.refresh()
    }

    override fun createAdapter(): BaseQuickAdapter<OrderBookBean, *> {
        return OrderEbookAdapter(mContext)
    }

    /**
     * onRefresh reloads through the inherited refreshData.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    /**
     * Emits without resetting the page, so the next page is fetched.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        viewModel.mRefreshLiveData.value = true
    }

    override fun initObserve() {
        // The list and its loading state track viewModel.ebookOrderList, so the loads started by
        // initView and onLoadMore appear here only through that LiveData.
        observeListResult(adapter, viewModel.ebookOrderList)
    }

    override fun getLayoutId(): Int = R.layout.fragment_order_ebook
}
