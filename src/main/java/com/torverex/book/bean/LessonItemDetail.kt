/*
 * Carries a duration string, a Long size and a URL string together.
 */
package com.torverex.book.bean

data class LessonItemDetail(
        val duration: String,
        val size: Long,
        val url: String,
)
