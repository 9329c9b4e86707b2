/*
 * Renders the classification list as sections: a title row bound from note, and course rows with a
 * top-rounded thumbnail and the course name.
 */
package com.torverex.book.module.find

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.book.R
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.utils.GlideUtils
import app.course.item.CourseItem

class FindOtherAdapter(val mContext: Context) :
    BaseSectionQuickAdapter<CourseItem, BaseViewHolder>(R.layout.find_other_title, R.layout.item_find_course_other) {



    override fun convertHeader(helper: BaseViewHolder, item: CourseItem) {
        helper.setText(R.id.tv_group, item.note)
    }

    /**
     * Items without a course bind nothing here, which leaves the row as the layout defines it.
     */
    override fun convert(holder: BaseViewHolder, item: CourseItem) {
        val data = item.course
        if (data != null) {
            GlideUtils.loadTopRoundedImage(mContext,
                holder.getView<ImageView>(R.id.iv_course), data.thumbnail, R.drawable.test_course)
            holder.setText(R.id.tv_name, data.name)
        }
    }

    init {
        // Registered once at construction; entries with no course ignore the double click, and the
        // rest open the course detail by id.
        setOnDoubleItemClick { _, item, _ ->
            val data = item.course
            if (data != null) {
                CourseDetailActivity.start(mContext, data.id)
            }
        }
    }

}
