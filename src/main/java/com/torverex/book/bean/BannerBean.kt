/*
 * Gson maps the JSON keys link_url and photo_url onto these properties.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class BannerBean(
    @SerializedName("link_url")
    val linkUrl: String,
    @SerializedName("photo_url")
    val photoUrl: String
)
