package app.course.item

import com.torverex.book.bean.CourseBean

/**
 * One row of the find tab's hot list: the courses of one group.
 */
class HotCourseItem(val courses: List<CourseBean>)
