/*
 * Holds a prepay id and an out order number that Gson reads from pre_pay_id and out_order_no, and
 * passes them between components as a Parcelable.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class PayBookCharBean(
    @SerializedName("pre_pay_id")
    val prepayId: String,
    @SerializedName("out_order_no")
    val outOrderNo: String


) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(prepayId)
        parcel.writeString(outOrderNo)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PayBookCharBean> {
        /**
         * Reads both strings back in the order writeToParcel wrote them, prepayId first; !! throws
         * if either comes back null.
         */
        override fun createFromParcel(parcel: Parcel): PayBookCharBean {
            return PayBookCharBean(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PayBookCharBean?> {
            return arrayOfNulls(size)
        }
    }
}
