/*
 * Binds each lesson row to a shared course: the lesson's own title, duration and size fill the
 * text views, while the cover comes from the course given to the constructor.
 */
package com.torverex.book.module.course.player

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.FileUtils
import com.torverex.base.utils.TimeUtils
import com.torverex.book.R
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.LessonBean
import com.torverex.book.utils.GlideUtils

class CoursePlayerAdapter(private val mContext: Context, private val course: CourseBean?) :
    BaseQuickAdapter<LessonBean, BaseViewHolder>(R.layout.course_player_item, null) {
    override fun convert(holder: BaseViewHolder, item: LessonBean) {
        // The duration string is parsed as a decimal and truncated, then scaled by 1000 before
        // formatting; "95.6" gives 95 and then 95000, and a null or unparsable value gives 0.
        val duration = item.duration?.toDoubleOrNull()?.toLong() ?: 0L
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_duration, TimeUtils.formatDuration(duration * 1000))
            .setText(R.id.tv_size, FileUtils.formatFileSize(item.size))
        val ivCover = holder.getView<ImageView>(R.id.iv_cover)
        // Every row shows the same course thumbnail; a null course passes a null URL along with
        // the drawable resource.
        GlideUtils.loadRoundedImage(mContext, ivCover, course?.thumbnail, R.drawable.test_course)
    }
}
