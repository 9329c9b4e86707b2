/*
 * Holds an order reply that Gson parses from JSON, mapping snake_case keys to these fields, and
 * implements Parcelable by hand so it can be written to and rebuilt from a Parcel.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class CreateBookOrderBean(
    val id: Long,
    @SerializedName("pay_amount_str")
    val payAmountStr: Double,
    @SerializedName("order_sn")
    val orderSn: String,
    val status: Int
) : Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Write order must match the read order in createFromParcel, because a Parcel has no field
     * names and a mismatch shifts every later value.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeDouble(payAmountStr)
        dest.writeString(orderSn)
        dest.writeInt(status)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CreateBookOrderBean> =
            object : Parcelable.Creator<CreateBookOrderBean> {
                override fun createFromParcel(source: Parcel): CreateBookOrderBean {
                    return CreateBookOrderBean(
                        source.readLong(),
                        source.readDouble(),
                        source.readString()!!,
                        source.readInt()
                    )
                }

                override fun newArray(size: Int): Array<CreateBookOrderBean?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
