/*
 * Binds each AreaCodeBean row to show its location name and its code with a leading plus sign.
 */
package com.torverex.book.module.user.login

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.AreaCodeBean

class AreaCodeAdapter : BaseQuickAdapter<AreaCodeBean, BaseViewHolder>(R.layout.item_area_code) {
    override fun convert(holder: BaseViewHolder, item: AreaCodeBean) {
        holder.setText(R.id.tv_name, item.location)
        holder.setText(R.id.tv_value, "+${item.code}")
        // Hides the divider on the last row only; for example, with four entries the row at
        // position 3 has no line.
        holder.setGone(R.id.line, holder.absoluteAdapterPosition == data.size - 1)
    }
}
