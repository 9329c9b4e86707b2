/*
 * Holds one payment order for a plan, decoded by Gson with SerializedName mapping snake_case JSON
 * keys onto the properties, and passes it between Android components as a Parcelable.
 * writeToParcel writes the ten fields in declaration order and CREATOR reads them back in that
 * same order, so both lists must change together.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class PayVipResultBean(
    val id:String,
    val title:String, // 套餐标题
    @SerializedName("order_sn")
    val orderSn:String, // 订单编号
    @SerializedName("pay_amount_str")
    val payAmountStr:Double,
    @SerializedName("pay_amount")
    val payAmount:Int, // 待支付金额
    @SerializedName("total_amount")
    val totalAmount:Double, // 套餐总金额
    @SerializedName("pay_type")
    val payType:Int,
    val status:Int,
    @SerializedName("create_time")
    val createTime:String,
    @SerializedName("payment_time")
    val paymentTime:String,
):Parcelable{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayVipResultBean> =
            object : Parcelable.Creator<PayVipResultBean> {
                override fun createFromParcel(source: Parcel): PayVipResultBean {
                    // Each read must match the type and position used in writeToParcel; every
                    // readString here uses !!, so a string written as null throws.
                    return PayVipResultBean(
                        source.readString()!!,
                        source.readString()!!,
                        source.readString()!!,
                        source.readDouble(),
                        source.readInt(),
                        source.readDouble(),
                        source.readInt(),
                        source.readInt(),
                        source.readString()!!,
                        source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<PayVipResultBean?> {
                    return arrayOfNulls(size)
                }
            }
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeString(id)
            writeString(title)
            writeString(orderSn)
            // payAmountStr is a Double, so it goes out as the fourth value with writeDouble and
            // comes back with readDouble.
            writeDouble(payAmountStr)
            writeInt(payAmount)
            writeDouble(totalAmount)
            writeInt(payType)
            writeInt(status)
            writeString(createTime)
            writeString(paymentTime)
        }
    }
}
