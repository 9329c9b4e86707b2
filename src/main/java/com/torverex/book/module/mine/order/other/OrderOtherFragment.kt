package com.torverex.book.module.mine.order.other

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseListFragment
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.bean.VipOrderBean
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.module.mine.order.detail.OrderVipDetailActivity
import f.l.a.b.d.a.f_2
import f.l.a.b.d.d.e_2
import f.l.a.b.d.d.g_2

class OrderOtherFragment : BaseListFragment<OrderViewModel, VipOrderBean>(), g_2, e_2 {
    companion object {
        fun newInstance() = OrderOtherFragment()
    }
    
    /**
     * The bundle is not read. This only registers the item listener, which opens
     * OrderVipDetailActivity for the tapped order.
     */
    override fun initArgs(bundle: Bundle?) {
        adapter.e0(object : OnDoubleItemClickListener<VipOrderBean>() {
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
     * h reloads through the inherited refreshData.
     */
    override fun h(refreshLayout: f_2) {
        refreshData()
    }

    /**
     * q goes through initView, so it issues viewModel.refreshOtherList() again.
     */
    override fun q(refreshLayout: f_2) {
        initView()
    }

    /**
     * Binds otherOrderList rather than the ebook list, because both order fragments use
     * OrderViewModel.
     */
    override fun initObserve() {
        observeListResult(adapter, viewModel.otherOrderList)
    }

    override fun getLayoutId(): Int = R.layout.fragment_order_course
}
