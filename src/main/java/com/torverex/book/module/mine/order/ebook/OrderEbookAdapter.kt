/*
 * Binds each e-book order to a row of item_order_ebook_list, filling the order time and paid
 * amount from the order itself. The title, quantity and rounded cover come only from the first
 * entry of its item list. When that list is empty, nothing is written to those three views for the
 * row.
 */
package com.torverex.book.module.mine.order.ebook

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.priceWithYen
import com.torverex.book.R
import com.torverex.book.bean.GoodsBean
import com.torverex.book.bean.OrderBookBean
import com.torverex.book.utils.GlideUtils

class OrderEbookAdapter(val mContext: Context) :
    BaseQuickAdapter<OrderBookBean, BaseViewHolder>(R.layout.item_order_ebook_list) {

    override fun convert(holder: BaseViewHolder, item: OrderBookBean) {
        holder.setText(R.id.tv_order_time, "下单时间：${item.createTime}")
            .setText(R.id.tv_pay_amount, item.payAmount.priceWithYen())

        // This guard keeps itemList[0] from throwing on an order with no goods, and entries after
        // the first are never shown.
        if (item.itemList.isNotEmpty()) {
            val bean: GoodsBean = item.itemList[0]
            holder.setText(R.id.tv_name, bean.bookName)
                .setText(R.id.tv_quantity, "×${bean.bookQuantity}")
            GlideUtils.loadRoundedImage(
                mContext,
                holder.getView(R.id.iv_book),
                bean.bookPic, R.drawable.test_book
            )
        }
    }
}
