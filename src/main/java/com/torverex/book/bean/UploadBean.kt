/*
 * Wraps a single url string; nothing else is carried.
 */
package com.torverex.book.bean

data class UploadBean(
        val url:String
)
