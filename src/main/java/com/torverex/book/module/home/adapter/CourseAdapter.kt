/*
 * Fills each home course row with a top-rounded thumbnail, the course name, a price label and an
 * audio or video tag icon.
 */
package com.torverex.book.module.home.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.yenSpannablePrice
import com.torverex.book.R
import com.torverex.book.bean.CourseBean
import com.torverex.book.utils.GlideUtils

class CourseAdapter(
    private val mContext: Context
) : BaseQuickAdapter<CourseBean, BaseViewHolder>(R.layout.home_course_item) {

    override fun convert(holder: BaseViewHolder, item: CourseBean) {
        GlideUtils.loadTopRoundedImage(
            mContext, holder.getView(R.id.iv_course), item.thumbnail ?: "", R.drawable.test_course
        )
        // The price shows 免费 when isFree is set and otherwise newPrice formatted by
        // yenSpannablePrice; the tag is tag_audio for audio courses and tag_video for every other
        // course.
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_price, if (item.isFree) "免费" else item.newPrice.yenSpannablePrice())
            .setImageResource(R.id.iv_tag, if (item.isAudio) R.drawable.tag_audio else R.drawable.tag_video)
    }

}
