package com.torverex.book.bean

/**
 * 发现 精品课程
 */
data class FindHomeBean(
    val qualityVideoCourse:ArrayList<CourseBean>,
    val latestVideoCourses:ArrayList<CourseBean>,
    val qualityAudioCourse: ArrayList<CourseBean>,
    val latestAudioCourses: ArrayList<CourseBean>,
    val levelOneClassificationCourse: ArrayList<FindOtherBean>
)
