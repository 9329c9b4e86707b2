package app.pay.info

/**
 * 支付类型和外部订单号
 */
data class PayInfo(val type: Int, val outOrderNo: String)
