/*
 * Order record for a membership purchase, mapped by Gson from snake_case keys and made Parcelable
 * by hand. writeToParcel writes five strings and then the ints and doubles.
 * CREATOR.createFromParcel reads them back purely by position, so the two methods must change
 * together. Amounts come in two forms, an Int and a Double, each under its own JSON key.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 会员订单
 */
data class VipOrderBean(
    val id:String,
    @SerializedName("order_sn")
    val orderSn: String,
    @SerializedName("create_time")
    val createTime: String,
    @SerializedName("payment_time")
    val paymentTime: String,
    val title:String,
    @SerializedName("vip_type")
    val vipType: Int,
    val status:Int,

    @SerializedName("pay_type")
    val payType:Int,

    @SerializedName("pay_amount_str")
    val payAmountStr:Double,
    @SerializedName("pay_amount")
    val payAmount:Int,
    @SerializedName("total_amount")
    val totalAmount:Int,
    @SerializedName("total_amount_str")
    val totalAmountStr:Double
):Parcelable{

    /**
     * The parcel layout is id, orderSn, createTime, paymentTime and title, followed by vipType,
     * status, payType, payAmountStr, payAmount, totalAmount and totalAmountStr.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(id)
        out.writeString(orderSn)
        out.writeString(createTime)
        out.writeString(paymentTime)
        out.writeString(title)
        out.writeInt(vipType)
        out.writeInt(status)
        out.writeInt(payType)
        // payAmountStr is a Double despite its name, so it is written with writeDouble and must be
        // read with readDouble at the same position.
        out.writeDouble(payAmountStr)
        out.writeInt(payAmount)
        out.writeInt(totalAmount)
        out.writeDouble(totalAmountStr)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VipOrderBean> {
        /**
         * Each readString()!! throws if its slot was written as null; the non-null constructor
         * types keep all five string fields set when the object is written.
         */
        override fun createFromParcel(parcel: Parcel) = VipOrderBean(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readDouble()
        )

        /**
         * Returns an array of the requested size filled with nulls, as Parcelable.Creator expects.
         */
        override fun newArray(size: Int) = arrayOfNulls<VipOrderBean>(size)
    }
}
