/*
 * Address record read from JSON by Gson and passed between components as a Parcelable.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The defaults, id -1 and empty strings, let an address be built before it has any saved values.
 */
data class AddressBean(
    val id: Long = -1,
    var name: String = "",
    @SerializedName("phone_number")
    var phone: String = "",
    var province: String = "",
    var city: String = "",
    var region: String = "",
    @SerializedName("detail_address")
    var detailAddress: String = "",
    @SerializedName("default_status")
    var defaultStatus: Int = 0
) : Parcelable {

    /**
     * Parcel values carry no names, so this write order must match the read order in
     * createFromParcel exactly.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(phone)
        parcel.writeString(province)
        parcel.writeString(city)
        parcel.writeString(region)
        parcel.writeString(detailAddress)
        parcel.writeInt(defaultStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AddressBean> {
        /**
         * Reads in writeToParcel's order: id, then name, phone, province, city, region and
         * detailAddress, then defaultStatus. Each string is asserted non-null with `!!`.
         */
        override fun createFromParcel(parcel: Parcel): AddressBean {
            return AddressBean(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<AddressBean?> {
            return arrayOfNulls(size)
        }
    }

}
