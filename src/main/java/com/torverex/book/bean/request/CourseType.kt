/*
 * Holds the two integer codes that a course's type is compared against.
 */
package com.torverex.book.bean.request

/**
 * 课程的类型，1：音频，0：视频
 */
object CourseType {
    const val VIDEO = 0
    const val AUDIO = 1

}
