/*
 * Describes one content entry, with its title, images and optional source link, parsed from
 * snake_case JSON keys.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class ContentBean(
    @SerializedName("type_img")
    val typeImg: String,
    val title: String,
    @SerializedName("origin_url")
    val originUrl: String?,
    @SerializedName("title_img")
    val titleImg: String
)
