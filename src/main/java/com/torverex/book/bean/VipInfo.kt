/*
 * Membership info parsed by Gson and made Parcelable by hand, so it can be passed between Android
 * components.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 会员信息
 */
data class VipInfo(
    @SerializedName("vip_type")
    val vipType:Int,
    val status:Int,
    @SerializedName("vip_end_time")
    val vipEndTime:String
): Parcelable {

    /**
     * Writes vipType, status and vipEndTime in that order, and createFromParcel reads them back by
     * position, so adding or reordering a field means changing both methods.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(vipType)
        out.writeInt(status)
        out.writeString(vipEndTime)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<VipInfo> {
        /**
         * The !! throws if the string slot holds null.
         */
        override fun createFromParcel(parcel: Parcel) = VipInfo(
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString()!!
        )

        override fun newArray(size: Int) = arrayOfNulls<VipInfo>(size)
    }
}
