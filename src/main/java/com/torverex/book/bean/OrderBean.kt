/*
 * Holds one order read from JSON by Gson, with the snake_case keys mapped through SerializedName,
 * and makes it Parcelable so it can be passed in an Intent or Bundle. writeToParcel and
 * createFromParcel must keep the same field order.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class OrderBean(
    val id: Long,
    val title: String,
    @SerializedName("order_amount")
    val orderAmount: Double,
    val thumbnail: String,
    @SerializedName("course_id")
    val courseId:Long,
    @SerializedName("create_time")
    val createTime:String,
):Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(title)
        dest.writeDouble(orderAmount)
        dest.writeString(thumbnail)
        dest.writeLong(courseId)
        dest.writeString(createTime)
    }

    /**
     * Naming the companion CREATOR gives the class the static CREATOR field that Parcel looks up
     * when it rebuilds the object.
     */
    companion object CREATOR : Parcelable.Creator<OrderBean> {
        /**
         * Reads the fields in exactly the order writeToParcel wrote them; the !! relies on the
         * three strings having been written from non-null properties.
         */
        override fun createFromParcel(parcel: Parcel): OrderBean = OrderBean(
            parcel.readLong(), parcel.readString()!!, parcel.readDouble(), parcel.readString()!!,parcel.readLong(), parcel.readString()!!
        )

        override fun newArray(size: Int): Array<OrderBean?> = arrayOfNulls(size)

    }
}
