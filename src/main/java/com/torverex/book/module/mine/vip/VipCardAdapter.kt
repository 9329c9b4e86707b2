/*
 * Binds each membership card row with its day count, title and yen-formatted price, and marks at
 * most one row as chosen by comparing the holder's layout position with one stored index. Calling
 * setSelectedPosition changes that index and redraws every row, so the matching row shows the
 * check icon and selected background. getSelectedItem reads the item at the same index.
 */
package com.torverex.book.module.mine.vip

import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.yenSpannablePrice
import com.torverex.book.R
import com.torverex.book.bean.VipCardBean

class VipCardAdapter : BaseQuickAdapter<VipCardBean,BaseViewHolder>(R.layout.item_vip_card_list){
    /**
     * Starts at -1, which matches no row, so nothing is highlighted and getSelectedItem returns
     * null until a position is set.
     */
    private var selectedPosition =-1

    override fun convert(holder: BaseViewHolder, item: VipCardBean) {
        holder.setText(R.id.tv_card_days,"(${item.duration}天)")
            .setText(R.id.tv_card_type,item.title)
            .setGone(R.id.iv_selected,holder.layoutPosition != selectedPosition)
        holder.getView<TextView>(R.id.tv_card_price).setText(item.amountStr.yenSpannablePrice())
        val clContent = holder.getView<ConstraintLayout>(R.id.cl_root)
        if (holder.layoutPosition == selectedPosition) {
            clContent.setBackgroundResource(R.drawable.bg_vip_card_selected)
        } else {
            clContent.setBackgroundResource(R.drawable.bg_vip_card)
        }
    }

    // 获取当前选中的项
    fun getSelectedItem(): VipCardBean? {
        return  getItemOrNull(selectedPosition)
    }

    // 设置选中位置并刷新UI
    fun setSelectedPosition(position: Int) {
        // A full redraw is needed because the previously chosen row must also lose its check icon
        // and selected background.
        selectedPosition = position;notifyDataSetChanged()
    }

}
