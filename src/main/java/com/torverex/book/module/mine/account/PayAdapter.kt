/*
 * Binds account log rows and group headers, using the item's type to choose a layout. For normal
 * rows, an empty title marks a top-up and a non-empty title marks a purchase.
 */
package com.torverex.book.module.mine.account

import android.text.TextUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.TimeUtils
import com.torverex.book.R
import com.torverex.book.bean.PayBean

class PayAdapter : BaseMultiItemQuickAdapter<PayBean, BaseViewHolder>() {
    init {
        addItemType(1, R.layout.pay_item)
        addItemType(2, R.layout.pay_title_item)
    }

    override fun convert(holder: BaseViewHolder, item: PayBean) {
        // Type 2 rows are the headers, and they show only the title.
        if (holder.itemViewType == 2) {
            holder.setText(R.id.tv_title, item.title)
        } else {
            // A top-up with amount 30 shows "+30学币" with a fixed name and status, while a purchase
            // shows a minus sign and uses its title as the name.
            if (TextUtils.isEmpty(item.title)) {
                holder.setText(R.id.tv_amount, "+${item.amount}学币")
                    .setText(R.id.tv_name, "购买充值")
                    .setText(R.id.tv_time, TimeUtils.formatDateString(item.createTime, "MM月dd日 HH:mm"))
                    .setText(R.id.tv_status, "充值成功")
            } else {
                holder.setText(R.id.tv_amount, "-${item.amount}学币")
                    .setText(R.id.tv_name, item.title)
                    .setText(R.id.tv_time, TimeUtils.formatDateString(item.createTime, "MM月dd日 HH:mm"))
                    .setText(R.id.tv_status, "消费成功")
            }
        }
    }
}
