/*
 * Holds a course query as a type tag plus a value, with the tag taken from the companion
 * constants.
 */
package com.torverex.book.bean.request

/**
 * 获取课程的请求数据
 */
data class CourseQuery(val type: String, val value: String) {

    companion object {
        const val BOOK = "book"
        const val HOME = "home"
        /**
         * Named VIDEO_ID, but its value is the string "course_id".
         */
        const val VIDEO_ID = "course_id"
        const val AUDIO_ID = "audio_id"
        const val NAME = "name"
        // 关联课程
        const val COURSE_RELATE = "relate_course"
        // 关联图书
        const val BOOK_RELATE = "relate_book"
        // 获取课程收藏
        const val BOOK_SHELF = "book_shelf"
    }
}
