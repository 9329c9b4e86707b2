/*
 * Binds each DeviceBean into an item_device_info row; a null value shows as empty text.
 */
package com.torverex.book.module.mine.about

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.DeviceBean

class DeviceInfoAdapter: BaseQuickAdapter<DeviceBean,BaseViewHolder>(R.layout.item_device_info) {
    override fun convert(holder: BaseViewHolder, item: DeviceBean) {
        // With the nine rows built by DeviceInfoActivity, only position 8 equals data.size - 1, so
        // only that row's line view is hidden.
        holder.run {
            setText(R.id.tv_name, item.name)
            setText(R.id.tv_value, item.value ?: "")
            // hide the divider on the last row
            setGone(R.id.line, absoluteAdapterPosition == data.size - 1)
        }
        
    }
}
