/*
 * Binds each OrderCourseBean to one order_list_item row: convert loads the thumbnail into
 * iv_course through GlideUtils and shows the title with the order amount formatted by formatMoney.
 */
package com.torverex.book.module.mine.order

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.formatMoney
import com.torverex.book.R
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.utils.GlideUtils

class OrderAdapter (
    private val mContext: Context,
) : BaseQuickAdapter<OrderCourseBean, BaseViewHolder>(R.layout.order_list_item) {
    /**
     * Only orderAmount appears on the row; the split between balance and WeChat payment is shown
     * only in OrderDetailActivity.
     */
    override fun convert(holder: BaseViewHolder, item: OrderCourseBean) {
        // 加载图片
        val ivAvatar = holder.getView<ImageView>(R.id.iv_course)
        GlideUtils.loadImage(mContext, ivAvatar, item.thumbnail, R.drawable.test_course)
        // 数据设置
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_price, formatMoney(item.orderAmount))
    }


}
