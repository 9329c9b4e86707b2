/*
 * Gson-mapped VIP card offer that carries an Int amount and a Double amountStr, each read from its
 * own JSON key.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class VipCardBean(
    @SerializedName("vip_type")
    val vipType:Int,
    val duration:Int,
    val amount:Int,
    @SerializedName("amount_str")
    val amountStr:Double,
    val id:String,
    val title:String
)
