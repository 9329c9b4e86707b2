/*
 * Holds one cart line as read by Gson, with SerializedName mapping the snake_case keys; only
 * quantity is mutable.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class CartBean(
    val id: Long,
    @SerializedName("book_id")
    val bookId: Long,
    @SerializedName("book_name")
    val bookName: String,
    val stock: Int,
    @SerializedName("vip_price")
    val vipPrice: Double,
    @SerializedName("promotion_price")
    val promotionPrice: Double,
    @SerializedName("cover_url")
    val coverUrl: String,
    var quantity: Int,
    val invalid: Int,
    val disabled: Int,
    val status: Int,
) {
    /**
     * Selection flag declared outside the constructor, so equals, hashCode, copy and toString
     * ignore it; starts false.
     */
    var checked = false
}
