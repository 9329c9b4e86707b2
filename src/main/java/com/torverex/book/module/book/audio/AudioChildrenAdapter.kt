/*
 * Binds one child audio entry per row, showing its name and its one-based place in the list.
 */
package com.torverex.book.module.book.audio

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.AudioGroupBean

class AudioChildrenAdapter : BaseQuickAdapter<AudioGroupBean, BaseViewHolder>(R.layout.audio_children_item) {

    override fun convert(holder: BaseViewHolder, item: AudioGroupBean) {
        // The number comes from layoutPosition plus one, so the first row shows 1.
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_position, (holder.layoutPosition + 1).toString())
    }
}
