/*
 * Wraps the order_id value that Gson reads from a JSON reply.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class CreateOrderBean(
    @SerializedName("order_id")
    val orderId: Long
)
