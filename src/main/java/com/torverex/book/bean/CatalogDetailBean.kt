/*
 * Holds one course's catalog details as parsed from JSON, with Gson mapping the snake_case keys
 * through SerializedName, and implements Parcelable so the object can be passed between Android
 * components. writeToParcel writes the fields in a fixed order and CREATOR reads them back in that
 * same order, so both lists must change together.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 课程目录bean
 */
data class CatalogDetailBean(
    /**
     * 课程id
     */
    val id: Long,

    /**
     * 课程名称
     */
    val name: String,

    /**
     * 课程封面
     */
    val thumbnail: String,

    /**
     * 课程售价
     */
    @SerializedName("new_price")
    var newPrice: Double,

    @SerializedName("teacher_org_image")
    var teacherOrgImage: String,

    @SerializedName("teacher_org_name")
    var teacherOrgName: String,

    /**
     * 课程描述
     */
    var description: String,

    /**
     * 是否已经购买
     */
    @SerializedName("is_buy")
    var isBuy: Boolean,

    /**
     * 是否免费
     */
    @SerializedName("is_free")
    var isFree: Boolean
) : Parcelable {
    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable mechanism looks
         * up by name.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<CatalogDetailBean> =
            object : Parcelable.Creator<CatalogDetailBean> {
                override fun createFromParcel(parcel: Parcel): CatalogDetailBean {
                    // Reads must mirror writeToParcel field for field; if any string field was
                    // written as null, its !! throws here.
                    return CatalogDetailBean(
                        parcel.readLong(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readDouble(),
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readInt() != 0,
                        parcel.readInt() != 0
                    )

                }

                override fun newArray(size: Int): Array<CatalogDetailBean?> {
                    return arrayOfNulls(size)
                }

            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeLong(id)
        out.writeString(name)
        out.writeString(thumbnail)
        out.writeDouble(newPrice)
        out.writeString(teacherOrgImage)
        out.writeString(teacherOrgName)
        out.writeString(description)
        // Booleans are written as 1 or 0, so createFromParcel restores true through readInt() !=
        // 0.
        out.writeInt(if (isBuy) 1 else 0)
        out.writeInt(if (isFree) 1 else 0)
    }

}
