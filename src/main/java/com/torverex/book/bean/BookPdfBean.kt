/*
 * Carries a PDF resource's id, name and URL; Gson maps resource_url.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class BookPdfBean(
    val id: Long,
    val name: String,
    @SerializedName("resource_url")
    val resourceUrl: String,
)
