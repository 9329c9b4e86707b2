package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * Read and write order must stay the same: location first, then code.
 */
data class AreaCodeBean(val location: String, val code: String) : Parcelable {
    //to make it Parcelable, we need to implement 2 methods
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(location)
        out.writeString(code)
    }

    override fun describeContents(): Int {
        return 0
    }

    //If you want to receive this object in Android, you also need to have a creator static field. You can achieve that like this:
    companion object {

        const val CN = "86"
        const val TWN = "886"
        const val HK = "852"
        const val MO = "853"

        @JvmField
        val CREATOR: Parcelable.Creator<AreaCodeBean> = object : Parcelable.Creator<AreaCodeBean> {
            override fun createFromParcel(parcel: Parcel): AreaCodeBean {
                return AreaCodeBean(parcel)
            }

            override fun newArray(size: Int): Array<AreaCodeBean?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The `!!` throws if either string is read back as null.
     */
    constructor(parcel: Parcel) : this(parcel.readString()!!, parcel.readString()!!)
}
