package com.torverex.book.module.mine.order

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.torverex.base.base.BaseListFragment
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.module.mine.order.detail.OrderCourseDetailActivity
import f.l.a.b.d.a.f_2
import f.l.a.b.d.d.e_2
import f.l.a.b.d.d.g_2

class OrderCourseFragment :
    BaseListFragment<OrderViewModel, OrderCourseBean>(),
    g_2, e_2 {

    companion object Factory {
        fun create(): OrderCourseFragment = OrderCourseFragment()
    }

    /**
     * The listener is attached with the arguments. A click passes the whole bean to the detail
     * screen.
     */
    override fun initArgs(bundle: Bundle?) {
        adapter.e0(object : OnDoubleItemClickListener<OrderCourseBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: OrderCourseBean, position: Int) {
                OrderCourseDetailActivity.start(mContext, item)
            }
        })
    }

    /**
     * The first load starts here.
     */
    override fun initView() {
        viewModel.refresh()
    }


    override fun createAdapter(): BaseQuickAdapter<OrderCourseBean, *> {
        return OrderCourseAdapter(mContext)
    }

    /**
     * Goes through refreshData rather than viewModel.refresh directly.
     */
    override fun h(refreshLayout: f_2) {
        refreshData()
    }


    /**
     * Binds the adapter to courseOrderList results.
     */
    override fun initObserve() {
        observeListResult(adapter, viewModel.courseOrderList)
    }

    /**
     * Calls initView, so this path also issues refresh.
     */
    override fun q(refreshLayout: f_2) {
        initView()
    }


    override fun getLayoutId() = R.layout.fragment_order_course

}
