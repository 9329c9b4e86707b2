/*
 * Carries one user's comment (text, stars, reply, time) together with the priced item it refers
 * to; @SerializedName maps the snake_case JSON keys onto the camelCase properties.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

/**
 * The id, name, price and free flag describe the item, while commentId and userId identify the
 * comment and its author.
 */
data class CommentDetailBean(
    val id: Long,
    val thumbnail: String?,
    @SerializedName("new_price")
    val newPrice: Double,
    @SerializedName("is_free")
    val isFree: Boolean,
    val name: String,
    @SerializedName("comment_id")
    val commentId: Long,
    @SerializedName("user_id")
    val userId: Long,
    val nickname: String,
    val avatar: String,
    val text: String?,
    val stars: Int = 0,
    @SerializedName("reply_text")
    val replyText: String?,
    @SerializedName("create_time")
    val createTime: String?
)
