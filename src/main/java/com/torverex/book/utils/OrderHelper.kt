/*
 * Maps an OrderStatus code to its display text; any unknown code yields an empty string.
 */
package com.torverex.book.utils

object OrderHelper {

    fun getStatusText(status: Int) = when (status) {
        OrderStatus.WAIT_FOR_BUYER_PAY -> "等待买家付款"
        OrderStatus.WAIT_FOR_SELLER_DELIVERY -> "等待卖家发货"
        OrderStatus.SELLER_DELIVERED -> "卖家已发货"
        OrderStatus.FINISH -> "交易成功"
        OrderStatus.CANCEL -> "交易关闭"
        else -> ""
    }

}
