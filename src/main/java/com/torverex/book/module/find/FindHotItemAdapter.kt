/*
 * Binds one course card in a hot group: a rounded thumbnail, the name, the price and an audio or
 * video tag.
 */
package com.torverex.book.module.find

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.book.R
import com.torverex.book.bean.CourseBean
import com.torverex.book.utils.GlideUtils

class FindHotItemAdapter(val mContext: Context) :
    BaseQuickAdapter<CourseBean, BaseViewHolder>(R.layout.item_find_course) {

    override fun convert(holder: BaseViewHolder, item: CourseBean) {
        GlideUtils.loadRoundedImage(mContext,
            holder.getView<ImageView>(R.id.iv_course), item.thumbnail, R.drawable.test_course)
        val tvPrice = holder.getView<TextView>(R.id.tv_price)
        // Free courses show the word for free in black_40, and paid ones show newPrice through
        // priceWithYen in C_BD8C43; the same isFree flag picks both the text and the color.
        tvPrice.text = if (item.isFree) "免费" else item.newPrice.priceWithYen()
        tvPrice.setTextColor(if (item.isFree) ResourcesUtils.getColorById(R.color.black_40) else ResourcesUtils.getColorById(R.color.C_BD8C43))
        // isAudio picks the tag icon, so every course gets either the audio tag or the video tag.
        holder.setText(R.id.tv_name, item.name)
            .setImageResource(R.id.iv_tag, if (item.isAudio) R.drawable.tag_audio else R.drawable.tag_video)
    }


}
