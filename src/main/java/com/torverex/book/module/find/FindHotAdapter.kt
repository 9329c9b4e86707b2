/*
 * Renders each hot course group as a titled card that holds its own vertical course list, where a
 * double click on a course opens its detail page.
 */
package com.torverex.book.module.find

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.setOnDoubleItemClick
import com.torverex.book.R
import com.torverex.book.module.course.detail.CourseDetailActivity
import app.course.item.HotCourseItem

class FindHotAdapter(val mContext: Context) :
    BaseQuickAdapter<HotCourseItem, BaseViewHolder>(R.layout.item_find_hot) {

    override fun convert(holder: BaseViewHolder, item: HotCourseItem) {
        val rvCourse = holder.getView<RecyclerView>(R.id.rv_course)
        rvCourse.layoutManager = LinearLayoutManager(mContext)
        // Each bind builds a fresh FindHotItemAdapter, so a recycled holder drops the previous
        // group's courses.
        val itemAdapter = FindHotItemAdapter(mContext)
        itemAdapter.setOnDoubleItemClick { _, courseBean, _ ->
            CourseDetailActivity.start(itemAdapter.mContext, courseBean.id)
        }
        itemAdapter.setList(item.courses)
        rvCourse.adapter = itemAdapter

        // The title comes from layoutPosition: 0 to 3 give quality video, latest video, quality
        // audio and latest audio, and any other position gets an empty title.
        val pos = holder.layoutPosition
        holder.setText(R.id.tv_title,
            if (pos == 0) "精品视频课程"
            else if (pos == 1) "最新视频课程"
            else if (pos == 2) "精品音频课程"
            else if (pos == 3) "最新音频课程"
            else "")
    }

}
