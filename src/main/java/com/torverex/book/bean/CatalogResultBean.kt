package com.torverex.book.bean

/**
 * 课程目录
 */
data class CatalogResultBean(
    /**
     * 课程目录title
     */
    val title: String,

    /**
     * 课程目录
     */
    val lessons: List<LessonBean>
)
