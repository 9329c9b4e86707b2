/*
 * Shows one order type's book orders as a refreshable list, with the type taken from the arguments
 * set by newInstance. Row buttons open the pay, detail, address or logistics web screens, or show
 * dialogs whose handlers call the view model. Results observed in initObserve show a toast, and
 * confirm-receipt and delete also reload the list. An address change goes out through
 * resultLauncher and comes back into viewModel.updateAddress. The list also reloads on
 * pull-to-refresh and on every resume.
 */
package com.torverex.book.module.mine.order.book

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.torverex.base.base.BaseListFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.AddressBean
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.module.mall.pay.BookPayActivity
import com.torverex.book.module.mine.address.AddressActivity
import com.torverex.book.module.mine.order.OrderViewModel
import com.torverex.book.module.mine.order.detail.BookOrderDetailActivity
import com.torverex.book.module.web.WebActivity
import com.torverex.book.utils.LoginUtils
import app.server.ApiUrls

class OrderBookFragment : BaseListFragment<OrderViewModel, OrderBookBean>(), OnRefreshListener, OnLoadMoreListener {

    /**
     * Registered as a property initializer, so it is in place before the fragment starts, as
     * AndroidX requires. A result without data intent does nothing. A missing "id" extra yields
     * -1, which is still passed on, but a missing address skips the update.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        val intent = result.data
        if (intent != null) {
            val id = intent.getLongExtra("id", -1L)
            val address = intent.getParcelableExtra<AddressBean>("object")
            if (address != null) {
                viewModel.updateAddress(id, address)
            }
        }
    }

    /**
     * Lazy, so the arguments are read on first use, after newInstance attached them; missing
     * arguments or key give 0.
     */
    val status: Int by lazy {
        arguments?.getInt("type", 0) ?: 0
    }

    override fun initArgs(bundle: Bundle?) {
        // Opens the detail screen for the id of the tapped order.
        adapter.setOnDoubleItemClick { _, item, _ ->
            BookOrderDetailActivity.start(mContext, item.id)
        }
    }

    override fun initView() {
        // Hands the order type to the view model so it loads that type's orders.
        viewModel.setBookOrderType(status)
    }

    override fun createAdapter(): BaseQuickAdapter<OrderBookBean, *> = OrderBookAdapter(mContext, object : OrderBookAdapter.OnItemChildClickListener {
        // 付款
        override fun onPay(item: OrderBookBean) {
            BookPayActivity.start(mContext, item.id, item.payAmount)
        }
        // 删除
        override fun onMore(item: OrderBookBean) {
            DefaultDialog.DefaultDialogBuilder(mContext, R.layout.dialog_default).run {
                useDefaults()
                setTitle("确定删除订单吗？")
                setOnCancelListener {
                    viewModel.deleteOrder(item.id)
                    it.dismiss()
                }
                create().show()
            }
        }
        // 确认收货
        override fun onConfirmReceipt(item: OrderBookBean) {
            DefaultDialog.DefaultDialogBuilder(mContext, R.layout.dialog_default).run {
                useDefaults()
                setTitle("请确认收到商品后，再进行\"确认收货\"")
                setMessage("确认收货")
                setOnCancelListener {
                    viewModel.confirmReceive(item.id)
                    it.dismiss()
                }
                create().show()
            }
        }
        // 复制订单号
        override fun onCopySn(item: OrderBookBean) {
            // copyToClipboard reports success as a boolean, which picks the toast text.
            if (ResourcesUtils.copyToClipboard(item.orderSn)) {
                showStringToast("复制成功")
            } else {
                showStringToast("复制失败")
            }
        }
        // 修改地址
        override fun onChangeAddress(item: OrderBookBean) {
            val intent = Intent(mContext, AddressActivity::class.java)
            // The order id goes along as "id"; the callback above reads "id" back from the
            // returned intent.
            intent.putExtra("id", item.id)
            resultLauncher.launch(intent)
        }
        // 查看物流
        override fun onQueryLogistics(item: OrderBookBean) {
            // Adds both values as encoded query parameters, for example userId 42 and delivery
            // number SF1 give base?userId=42&orderId=SF1.
            val uri = Uri.parse(ApiUrls.addressIndexUrl).buildUpon().apply {
                appendQueryParameter("userId", LoginUtils.getUserId().toString())
                appendQueryParameter("orderId", item.deliverySn)
            }.toString()
            WebActivity.launch(mContext, uri)
        }
    })

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun onResume() {
        super.onResume()
        // Reloading here means status changes made on screens opened from this list show up on
        // return.
        refreshData()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initView()
    }

    override fun initObserve() {
        // Feeds each emitted page of orders into the adapter.
        observeListResult(adapter, viewModel.bookOrderList)
        observeResult(viewModel.addressResult) {
            showStringToast("修改地址成功")
        }
        observeResult(viewModel.confirmReceiveResult) {
            showStringToast("已确认收货")
            // Reload because the order's status changed; an address change only shows a toast.
            refreshData()
        }
        observeResult(viewModel.deleteOrderResult) {
            showStringToast("删除成功")
            refreshData()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_order_book

    companion object {

        /**
         * Stores the type under "type", the key that status reads.
         */
        fun newInstance(type: Int): OrderBookFragment = OrderBookFragment().also {
            val args = Bundle()
            args.putInt("type", type)
            it.arguments = args
        }
    }
}
