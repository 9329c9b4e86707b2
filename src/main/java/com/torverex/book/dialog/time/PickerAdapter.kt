/*
 * Binds each string item to the tv_picker_name text of an item_time_picker row for the time picker
 * lists.
 */
package com.torverex.book.dialog.time

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R

class PickerAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_time_picker) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_picker_name, item)
    }
}
