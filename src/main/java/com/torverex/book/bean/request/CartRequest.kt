package com.torverex.book.bean.request

/**
 * 添加购物车请求体
 */
data class CartRequest(
    val bookId: Long,
    val quantity: Int
) {
}
