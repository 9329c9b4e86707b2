/*
 * Binds lesson rows (view type 2) and uses the optional course state to decide whether each row
 * shows a lock icon and an audition badge.
 */
package app.course.catalog.provider

import android.widget.TextView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.CourseBean
import com.torverex.book.bean.LessonBean

class CatalogLessonProvider: BaseNodeProvider() {
    /**
     * This must be set before rows are bound. While it is null, only the lesson's own isFree flag
     * counts.
     */
    var course: CourseBean? = null

    override val itemViewType: Int
        get() = 2

    override val layoutId: Int
        get() = R.layout.course_catalog_item

    override fun convert(helper: BaseViewHolder, item: BaseNode) {
        val lesson=item as LessonBean
        helper.getView<TextView>(R.id.tv_item).text=lesson.title

        //判断章节是否允许播放
        val canPlay = if (null!=course) {
            if (course!!.isFree||course!!.isBuy) {
                true
            }else {
                lesson.isFree
            }
        }else {
            lesson.isFree
        }

        if (canPlay) {
            helper.setGone(R.id.iv_status,true)
        }else {
            helper.setImageResource(R.id.iv_status,R.drawable.icon_lock)
                .setGone(R.id.iv_status,false)
        }

        // The audition badge appears only when the course is neither free nor bought and the
        // lesson is free. When course is null, the lesson flag alone decides.
        if (null!= course) {
            when {
                course!!.isFree -> {
                    //课程免费
                    helper.setGone(R.id.iv_audition,true)
                }
                course!!.isBuy -> {
                    //课程已购买
                    helper.setGone(R.id.iv_audition,true)
                }
                else -> {
                    helper.setGone(R.id.iv_audition,!lesson.isFree)
                }
            }
        }else{
            //章节是免费试听
            helper.setGone(R.id.iv_audition,!lesson.isFree)
        }
    }
}
