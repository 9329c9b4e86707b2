package com.torverex.book.bean

/**
 * explain：课程分类
 */
data class CategoryBean(
    val name: String,
    val id: Long
)
