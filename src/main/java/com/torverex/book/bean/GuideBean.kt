/*
 * Groups an integer resource value with a title and a description string.
 */
package com.torverex.book.bean

data class GuideBean(
        val res: Int,
        val title: String,
        val desc: String,
)
