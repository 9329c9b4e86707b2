/*
 * Pairs a LessonBean with its CourseBean in one immutable value.
 */
package com.torverex.book.bean

data class CourseDownloadBean(val lessonBean: LessonBean, val courseBean: CourseBean)
