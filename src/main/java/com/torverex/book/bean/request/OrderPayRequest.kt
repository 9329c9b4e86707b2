package com.torverex.book.bean.request

/**
 * 订单支付的请求体
 */
data class OrderPayRequest(val cartIds: String, val bookId: Long, val addressId: Long) {
}
