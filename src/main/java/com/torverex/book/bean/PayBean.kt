/*
 * Represents a payment record that also serves as a row in a multi-type list adapter and can
 * travel in a Parcel. The isTitle flag turns a record into a month header: itemType switches on
 * it, and tileTitle turns createTime into a year-month label.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.torverex.base.utils.TimeUtils

import com.chad.library.adapter.base.entity.MultiItemEntity

data class PayBean(
    val id: Long,
    val title: String = "",

    @SerializedName("b_order_id")
    val orderId: Long = 0L,

    @SerializedName("create_time")
    val createTime: String,
    val amount: String,
    val isTitle: Boolean = false
) : Parcelable, MultiItemEntity {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeLong(orderId)
        parcel.writeString(createTime)
        parcel.writeString(amount)
        // Boolean is stored as an Int, 1 or 0, and createFromParcel treats any nonzero value as
        // true.
        parcel.writeInt(if (isTitle) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Returns 1 for a payment row and 2 for a header row.
     */
    override val itemType: Int get() {
        return if (!isTitle) 1 else 2
    }

    /**
     * Falls back to an empty string when formatDateString returns null.
     */
    val tileTitle: String get() {
        return TimeUtils.formatDateString(createTime, "yyyy年MM月") ?: ""
    }

    companion object CREATOR : Parcelable.Creator<PayBean> {
        override fun createFromParcel(parcel: Parcel): PayBean {
            return PayBean(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<PayBean?> {
            return arrayOfNulls(size)
        }
    }
}
