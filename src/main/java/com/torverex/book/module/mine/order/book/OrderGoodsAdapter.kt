/*
 * Binds each ordered book to a row with its name, quantity, yen-formatted price and a rounded
 * cover loaded through Glide, with a placeholder.
 */
package com.torverex.book.module.mine.order.book

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.priceWithYen
import com.torverex.book.R
import com.torverex.book.bean.GoodsBean
import com.torverex.book.utils.GlideUtils

class OrderGoodsAdapter constructor(
    private val mContext: Context,
    private val hidePrice: Boolean = true
) :
    BaseQuickAdapter<GoodsBean, BaseViewHolder>(R.layout.item_order_goods_list) {

    override fun convert(holder: BaseViewHolder, item: GoodsBean) {
        holder.setText(R.id.tv_name, item.bookName)
            .setText(R.id.tv_quantity, "×${item.bookQuantity}")
            .setText(R.id.tv_price, item.realAmount.priceWithYen())
            .setGone(R.id.tv_price, hidePrice)
        GlideUtils.loadRoundedImage(mContext, holder.getView<ImageView>(R.id.iv_book), item.bookPic, R.drawable.test_book)
    }
}
