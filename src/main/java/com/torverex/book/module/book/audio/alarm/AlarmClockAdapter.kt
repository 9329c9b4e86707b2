/*
 * Shows the sleep-timer choices and marks the row at selectedPosition with a check icon and dark
 * text, while the other rows use the lighter color.
 */
package com.torverex.book.module.book.audio.alarm

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.bean.AlarmClockBean
import kotlin.math.abs

class AlarmClockAdapter : BaseQuickAdapter<AlarmClockBean, BaseViewHolder>(R.layout.item_alarm_clock) {

    /**
     * Reads return the absolute value, so a stored -2 reads as 2. Each write redraws every row,
     * which moves the mark at once.
     */
    var selectedPosition = 0
        get() = abs(field)
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(holder: BaseViewHolder, item: AlarmClockBean) {
        // The row is matched by layoutPosition, so the selection is a list index, not an item
        // identity.
        val selected = holder.layoutPosition == selectedPosition
        holder.setVisible(R.id.iv_selected, selected)
            .setTextColor(R.id.tv_name, if (selected) ResourcesUtils.getColorById(R.color.black) else ResourcesUtils.getColorById(R.color.black_40))
            .setText(R.id.tv_name, item.name)

    }
}
