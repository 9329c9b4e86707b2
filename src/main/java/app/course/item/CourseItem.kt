/*
 * Holds a course entry for a sectioned list. An item with no course reports itself as a header
 * row.
 */
package app.course.item

import com.chad.library.adapter.base.entity.SectionEntity
import com.torverex.book.bean.CourseBean

class CourseItem(val course: CourseBean? = null) : SectionEntity {
    var note = ""

    // 没有课程时作为分组头
    override val isHeader: Boolean
        get() = null == course
}
