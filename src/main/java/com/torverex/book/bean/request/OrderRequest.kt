package com.torverex.book.bean.request

/**
 * 预创建订单
 */
data class OrderRequest(val cartIds: String, val bookId: Long) {


}
