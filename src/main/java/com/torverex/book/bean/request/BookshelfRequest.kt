/*
 * Pairs an item id with a type constant naming what kind of item it is.
 */
package com.torverex.book.bean.request

/**
 * 收藏或取消收藏的请求体
 */
data class BookshelfRequest(
    val id: Long,
    val type: String
) {
    companion object {
        // 课程收藏
        const val COURSE = "course"
        // 图书收藏
        const val BOOK = "book"
    }
}
