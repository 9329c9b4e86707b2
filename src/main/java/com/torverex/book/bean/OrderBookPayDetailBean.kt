/*
 * Holds payment details that Gson fills from snake_case JSON keys; unlike the order beans it is
 * not Parcelable.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class OrderBookPayDetailBean(
    val id: Long,
    @field:SerializedName("order_sn") val orderSn: String,
    @field:SerializedName("payment_time") val paymentTime: String,
    @field:SerializedName("pay_amount_str") val payAmount: Double
)
