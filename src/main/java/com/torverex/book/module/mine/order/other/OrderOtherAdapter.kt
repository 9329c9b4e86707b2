/*
 * Binds each VIP membership order to a row of item_order_other_list, showing the order number,
 * order time, total amount and a card label built from a fixed prefix plus the order's title. Each
 * bind also attaches a tap handler to tv_copy_sn. The handler copies the order number to the
 * clipboard and shows a toast saying whether the copy succeeded.
 */
package com.torverex.book.module.mine.order.other

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setOnDoubleClickListener
import com.torverex.base.utils.priceWithYen
import com.torverex.base.utils.showStringToast
import com.torverex.book.R
import com.torverex.book.bean.VipOrderBean

class OrderOtherAdapter(mContext: Context) :
    BaseQuickAdapter<VipOrderBean, BaseViewHolder>(R.layout.item_order_other_list) {

    override fun convert(holder: BaseViewHolder, item: VipOrderBean) {
        holder.setText(R.id.tv_order_sn, "订单编号：${item.orderSn}")
            .setText(R.id.tv_order_time, "下单时间：${item.createTime}")
            .setText(R.id.tv_pay_amount, item.totalAmountStr.priceWithYen())
            .setText(R.id.tv_type, "VIP会员卡-${item.title}")

        // The handler is set again on every bind, so a recycled row copies the orderSn of the item
        // it currently shows.
        holder.getView<View>(R.id.tv_copy_sn).setOnDoubleClickListener {
            if (ResourcesUtils.copyToClipboard(item.orderSn)) {
                showStringToast("复制成功")
            } else {
                showStringToast("复制失败")
            }
        }
    }
}
