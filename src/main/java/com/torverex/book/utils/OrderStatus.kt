/*
 * Integer order status codes 0 through 4, read by OrderHelper.getStatusText.
 */
package com.torverex.book.utils

object OrderStatus {
    //订单生成，未付款
    const val WAIT_FOR_BUYER_PAY = 0

    //买家已付款，等待卖家发货
    const val WAIT_FOR_SELLER_DELIVERY = 1

    //卖家已发货
    const val SELLER_DELIVERED = 2

    //交易成功
    const val FINISH = 3

    //交易关闭
    const val CANCEL = 4
}
