/*
 * Holds one comment as parsed from JSON; Gson maps snake_case keys through SerializedName, and
 * replyText is the only nullable field.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class CommendBean(
    val id: Long,

    @SerializedName("user_id")
    val userId: Long,

    val nickname: String,

    val avatar: String,

    @SerializedName("reply_text")
    val replyText: String?,

    @SerializedName("create_time")
    val createTime: String,

    val text: String,

    val stars: Int
)
