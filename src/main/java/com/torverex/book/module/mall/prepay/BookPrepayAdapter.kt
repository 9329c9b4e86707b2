/*
 * Binds one goods row of the prepay list, with its cover image, a price chosen by the user's VIP
 * state, its title and its quantity.
 */
package com.torverex.book.module.mall.prepay

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.priceWithYen
import com.torverex.book.R
import com.torverex.book.bean.OrderBookGoodsBean
import com.torverex.book.utils.GlideUtils
import com.torverex.book.utils.LoginUtils

class BookPrepayAdapter(
    private val mContext: Context
) : BaseQuickAdapter<OrderBookGoodsBean, BaseViewHolder>(R.layout.item_prepay_goods_list) {
    override fun convert(holder: BaseViewHolder, item: OrderBookGoodsBean) {
        // The test_book drawable is passed as the fallback image.
        GlideUtils.loadPlainImage(
            mContext,
            holder.getView<ImageView>(R.id.iv_book),
            item.coverUrl,
            R.drawable.test_book
        )
        holder.setText(
            R.id.tv_price,
            if (LoginUtils.isVip) item.vipPrice.priceWithYen()
            else
                item.price.priceWithYen()
        )
            .setText(R.id.tv_name, item.title)
            .setText(R.id.tv_quantity, "×${item.quantity}")
    }
}
