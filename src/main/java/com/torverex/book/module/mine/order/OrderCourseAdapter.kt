/*
 * Binds OrderCourseBean rows for the course order list: a rounded thumbnail loaded through
 * GlideUtils, the title, the order time and an audio or video tag image.
 */
package com.torverex.book.module.mine.order

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.OrderCourseBean
import com.torverex.book.bean.request.CourseType
import com.torverex.book.utils.GlideUtils

/**
 *@description 订单课程Adapter
 */
class OrderCourseAdapter(context: Context) :
    BaseQuickAdapter<OrderCourseBean, BaseViewHolder>(R.layout.item_order_course_list) {

    override fun convert(holder: BaseViewHolder, item: OrderCourseBean) {
        GlideUtils.loadRoundedImage(
            context, holder.getView<ImageView>(R.id.iv_course), item.thumbnail, R.drawable.test_course
        )
        // createTime is shown as received after the label, without the relative formatting used
        // for messages.
        holder.setText(R.id.tv_name, item.title)
        .setText(R.id.tv_create_time, "下单时间： ${item.createTime}")

        // 设置tag
        if (item.resourceType == CourseType.AUDIO) {
            // Only CourseType.AUDIO gets the audio tag; every other resourceType falls to the
            // video tag.
            holder.setImageResource(R.id.iv_tag, R.drawable.tag_audio)
        } else {
            holder.setImageResource(R.id.iv_tag, R.drawable.tag_video)
        }
    }
}
