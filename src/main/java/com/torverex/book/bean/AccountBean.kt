package com.torverex.book.bean

import f.g.d.r.c

/**
 * Pay logs and charge logs share the PayBean type.
 */
data class AccountBean(
    val id: Long,
    @c("coins_amount")
    val coinsAmount: Double,
    @c("pay_logs")
    val payLogs: ArrayList<PayBean>,
    @c("charge_logs")
    val chargeLogs: ArrayList<PayBean>,
)
