/*
 * Account mapped from snake_case JSON: a coin balance plus separate PayBean lists of payments and
 * charges.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class AccountBean(
    val id: Long,
    @SerializedName("coins_amount")
    val coinsAmount: Double,
    @SerializedName("pay_logs")
    val payLogs: ArrayList<PayBean>,
    @SerializedName("charge_logs")
    val chargeLogs: ArrayList<PayBean>,
)
