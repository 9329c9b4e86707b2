/*
 * Holds one order's full detail as Gson parses it, mapping each snake_case JSON key to a camelCase
 * property; times stay raw strings and amounts stay Double, so any formatting is left to callers.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class OrderDetailBean(
    val id: Long,

    @SerializedName("user_id")
    val userId: Long,

    @SerializedName("course_id")
    val courseId: Long,

    @SerializedName("order_number")
    val orderNumber: String,

    @SerializedName("coins_amount")
    val coinsAmount: Double,

    @SerializedName("wechat_amount")
    val wechatAmount: Double,

    @SerializedName("expire_time")
    val expireTime: String,

    @SerializedName("create_time")
    val createTime: String,

    @SerializedName("pay_time")
    val payTime: String,

    @SerializedName("course_validity")
    val courseValidity: String,

    @SerializedName("order_amount")
    val orderAmount: Double
)
