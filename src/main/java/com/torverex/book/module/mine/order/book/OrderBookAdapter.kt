/*
 * Binds one book order per list row: the header texts, a nested list of its goods, and which
 * action buttons show, all chosen from the order's status. Each bind makes a fresh goods adapter
 * and layout manager for the inner list. It also re-attaches click handlers that capture the
 * current item, so a reused row reports the order it now shows. Button taps go to the
 * OnItemChildClickListener given at construction, and a tap on a goods row is raised again as an
 * item click of this adapter.
 */
package com.torverex.book.module.mine.order.book

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.book.R
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.utils.OrderHelper
import com.torverex.book.utils.OrderStatus

// 图书订单
class OrderBookAdapter(
    val mContext: Context,
    private val onItemChildClickListener: OnItemChildClickListener
) :
    BaseQuickAdapter<OrderBookBean, BaseViewHolder>(R.layout.item_order_book_list) {
    /**
     * Callbacks for the row's buttons, each receiving the whole order bean bound to that row;
     * onPay and onConfirmReceipt both come from the single tv_go_next button, picked by status at
     * tap time.
     */
    interface OnItemChildClickListener{
        // 复制订单号
        fun onCopySn(item: OrderBookBean)
        // 查看物流
        fun onQueryLogistics(item: OrderBookBean)
        // 修改地址
        fun onChangeAddress(item: OrderBookBean)
        // 继续付款
        fun onPay(item: OrderBookBean)
        // 确认收货
        fun onConfirmReceipt(item: OrderBookBean)
        // 点击更多
        fun onMore(item: OrderBookBean)
    }
    override fun convert(holder: BaseViewHolder, item: OrderBookBean) {
        // tv_more is shown only for FINISH orders; every other status hides it.
        holder.setText(R.id.tv_order_sn, "订单编号：${item.orderSn}")
            .setText(R.id.tv_order_status, OrderHelper.getStatusText(item.status))
            .setText(R.id.tv_order_time, "下单时间：${item.createTime}")
            .setText(R.id.tv_pay_amount, item.payAmount.priceWithYen())
            .setGone(R.id.tv_more, item.status != OrderStatus.FINISH)

        // bind goods
        val bookAdapter = OrderGoodsAdapter(mContext, false)
        // A new LinearLayoutManager and OrderGoodsAdapter replace whatever the reused row's inner
        // list held before.
        holder.getView<RecyclerView>(R.id.rv_goods).run {
            layoutManager = LinearLayoutManager(mContext)
            adapter = bookAdapter
        }
        // a click on a goods row counts as a click on the whole order item
        bookAdapter.setOnItemClickListener { _, _, _ ->
            setOnItemClick(holder.itemView, holder.layoutPosition)
        }
        bookAdapter.setList(item.itemList)

        // update status
        when (item.status) {
            // Unpaid: address change and the pay button show while logistics is hidden; status and
            // amount both use C_F9522E, and the amount title reads awaiting payment.
            OrderStatus.WAIT_FOR_BUYER_PAY -> {
                holder.setGone(R.id.tv_query_logistics, true)
                    .setGone(R.id.tv_change_address, false)
                    .setGone(R.id.tv_go_next, false)
                    .setText(R.id.tv_go_next, "继续付款")
                    .setTextColor(R.id.tv_order_status, ResourcesUtils.getColorById(R.color.C_F9522E))
                    .setText(R.id.tv_pay_amount_title, "待付款")
                    .setTextColor(R.id.tv_pay_amount, ResourcesUtils.getColorById(R.color.C_F9522E))
            }

            // Paid but not shipped: only address change stays visible, so tv_go_next is hidden and
            // its text is left unchanged.
            OrderStatus.WAIT_FOR_SELLER_DELIVERY -> {
                holder.setGone(R.id.tv_query_logistics, true)
                    .setGone(R.id.tv_change_address, false)
                    .setGone(R.id.tv_go_next, true)
                    .setTextColor(R.id.tv_order_status, ResourcesUtils.getColorById(R.color.C_F9522E))
                    .setText(R.id.tv_pay_amount_title, "实付款")
                    .setTextColor(R.id.tv_pay_amount, ResourcesUtils.getColorById(R.color.black_60))
            }

            // Shipped: logistics and the confirm-receipt button show, and address change is
            // hidden.
            OrderStatus.SELLER_DELIVERED -> {
                holder.setGone(R.id.tv_query_logistics, false)
                    .setGone(R.id.tv_change_address, true)
                    .setGone(R.id.tv_go_next, false)
                    .setText(R.id.tv_go_next, "确认收货")
                    .setTextColor(R.id.tv_order_status, ResourcesUtils.getColorById(R.color.C_F9522E))
                    .setText(R.id.tv_pay_amount_title, "实付款")
                    .setTextColor(R.id.tv_pay_amount, ResourcesUtils.getColorById(R.color.black_60))
            }

            // Finished: logistics is the only action button left visible, and the status text
            // turns to black_40.
            OrderStatus.FINISH -> {
                holder.setGone(R.id.tv_query_logistics, false)
                    .setGone(R.id.tv_change_address, true)
                    .setGone(R.id.tv_go_next, true)
                    .setTextColor(R.id.tv_order_status, ResourcesUtils.getColorById(R.color.black_40))
                    .setText(R.id.tv_pay_amount_title, "实付款")
                    .setTextColor(R.id.tv_pay_amount, ResourcesUtils.getColorById(R.color.black_60))
            }

            else -> {
                // Any other status hides all three action buttons; tv_go_next would do nothing
                // here anyway, since its handler reacts to only two statuses.
                holder.setGone(R.id.tv_query_logistics, true)
                    .setGone(R.id.tv_change_address, true)
                    .setGone(R.id.tv_go_next, true)
                    .setTextColor(R.id.tv_order_status, ResourcesUtils.getColorById(R.color.C_F33A29))
                    .setText(R.id.tv_pay_amount_title, "待付款")
            }
        }

        // bind listenr
        holder.getView<View>(R.id.tv_copy_sn).run {
            // Listeners are set again on every bind so that each lambda captures this row's
            // current item rather than one bound earlier.
            setOnDoubleClickListener { onItemChildClickListener.onCopySn(item) }
        }

        holder.getView<View>(R.id.tv_query_logistics).run {
            setOnDoubleClickListener { onItemChildClickListener.onQueryLogistics(item) }
        }

        holder.getView<View>(R.id.tv_change_address).run {
            setOnDoubleClickListener { onItemChildClickListener.onChangeAddress(item) }
        }

        holder.getView<View>(R.id.tv_go_next).run {
            setOnDoubleClickListener {
                // Status is read when tapped. Any status other than these two does nothing,
                // matching the branches above that hide the button.
                when (item.status) {
                    OrderStatus.SELLER_DELIVERED -> onItemChildClickListener.onConfirmReceipt(item)
                    OrderStatus.WAIT_FOR_BUYER_PAY -> onItemChildClickListener.onPay(item)
                }
            }
        }

        holder.getView<View>(R.id.tv_more).run {
            setOnDoubleClickListener { onItemChildClickListener.onMore(item) }
        }
    }

}
