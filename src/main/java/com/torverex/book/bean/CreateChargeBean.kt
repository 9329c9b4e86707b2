/*
 * Carries a charge reply; Gson maps charge_log_id and prepay_id onto these fields.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class CreateChargeBean(
    @SerializedName("charge_log_id")
    val chargeLogId: Long,
    @SerializedName("prepay_id")
    val prepayId: String
)
