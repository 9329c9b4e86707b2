/*
 * Carries one purchased course from the order list, filled by Gson from snake_case JSON keys and
 * passed between Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel
 * must handle all seven fields in the same order and with the same types, or values land in the
 * wrong properties.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderCourseBean(
    val id: Long,

    val title: String,

    @SerializedName("order_amount")
    val orderAmount: Double,
    val thumbnail: String,
    @SerializedName("course_id")
    val courseId: Long,

    @SerializedName("create_time")
    val createTime: String,

    @SerializedName("resource_type")
    val resourceType: Int

) : Parcelable {
    /**
     * Writes fields in constructor order, so any new field needs a matching read at the same
     * position in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeDouble(orderAmount)
        parcel.writeString(thumbnail)
        parcel.writeLong(courseId)
        parcel.writeString(createTime)
        parcel.writeInt(resourceType)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<OrderCourseBean> {
        override fun createFromParcel(parcel: Parcel): OrderCourseBean {
            // Each readString is forced non-null with !!, so a null string in the parcel throws
            // here.
            return OrderCourseBean(
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readDouble(),
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readString()!!,
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<OrderCourseBean?> {
            return arrayOfNulls(size)
        }
    }
}
