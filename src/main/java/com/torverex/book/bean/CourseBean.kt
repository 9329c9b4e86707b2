/*
 * Represents a course that is parsed from JSON and passed between Android components as a
 * Parcelable. The parcel constructor must read values in exactly the order that writeToParcel
 * writes them. Primitives and strings follow declaration order, and booleans are stored as 0/1
 * ints. Each of the two nullable booleans is stored as a presence flag, followed by its value when
 * present. CREATOR lets Android rebuild instances from a Parcel.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.torverex.book.bean.request.CourseType

data class CourseBean(
    val id: Long,
    val name: String,
    val thumbnail: String?,
    @SerializedName("new_price")
    var newPrice: Double,
    @SerializedName("old_price")
    var oldPrice: Double,
    @SerializedName("vip_price")
    var vipPrice: Double,
    @SerializedName("base_sale")
    var baseSale: Int,
    @SerializedName("learn_count")
    var learnCount: Int,
    @SerializedName("sales_volume")
    var salesVolume: Int,
    @SerializedName("teacher_org_image")
    var teacherOrgImage: String?,
    @SerializedName("teacher_org_name")
    var teacherOrgName: String?,
    var description: String?,
    var overdue: Int = 0,
    @SerializedName("is_buy")
    var isBuy: Boolean,
    @SerializedName("is_favorite")
    var isFavorite: Boolean,
    @SerializedName("is_free")
    var isFree: Boolean,
    @SerializedName("is_expire")
    var isExpire: Boolean? = false,
    @SerializedName("is_disabled")
    var isDisabled: Boolean? = false,
    //1音频
    @SerializedName("resource_type")
    var resourceType: Int,
) : Parcelable {

    /**
     * True when the course is free or already bought, regardless of isExpire or isDisabled.
     */
    fun canDownload() = isFree || isBuy

    /**
     * Only a resourceType equal to CourseType.AUDIO counts as audio; every other value yields
     * false.
     */
    val isAudio: Boolean get() = resourceType == CourseType.AUDIO

    /**
     * Reads the fields back in the same order writeToParcel wrote them; a change on either side
     * must be mirrored on the other, or every later field gets a shifted value. Each nullable
     * Boolean takes two reads: a 0 flag gives null, otherwise the next int decides true or false.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        if (parcel.readInt() == 0) null else parcel.readInt() != 0,
        parcel.readInt(),
    ) {
    }

    /**
     * Writes id, strings, prices and counts first, then the flags as 1/0 ints; for example,
     * isBuy=true, isFavorite=false and isFree=false write 1, 0, 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeString(thumbnail)
        parcel.writeDouble(newPrice)
        parcel.writeDouble(oldPrice)
        parcel.writeDouble(vipPrice)
        parcel.writeInt(baseSale)
        parcel.writeInt(learnCount)
        parcel.writeInt(salesVolume)
        parcel.writeString(teacherOrgImage)
        parcel.writeString(teacherOrgName)
        parcel.writeString(description)
        parcel.writeInt(overdue)
        parcel.writeInt(if (isBuy) 1 else 0)
        parcel.writeInt(if (isFavorite) 1 else 0)
        parcel.writeInt(if (isFree) 1 else 0)

        // Copying the mutable property to a local allows a smart cast to Boolean; null is written
        // as a single 0, and a value as 1 followed by 1 or 0, so false becomes 1, 0.
        val isExpire = this.isExpire
        if (isExpire == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (isExpire) 1 else 0)
        }

        // Uses the same presence-flag encoding as isExpire, so the reader's two conditional reads
        // line up.
        val isDisabled = this.isDisabled
        if (isDisabled == null) parcel.writeInt(0)
        else {
            parcel.writeInt(1)
            parcel.writeInt(if (isDisabled) 1 else 0)
        }
        // Written last to match the final read in the parcel constructor.
        parcel.writeInt(resourceType)
    }

    /**
     * No file descriptors are written, so no special content flags are reported.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android's Parcelable machinery can find it when rebuilding instances.
     */
    companion object CREATOR : Parcelable.Creator<CourseBean> {
        override fun createFromParcel(parcel: Parcel): CourseBean {
            return CourseBean(parcel)
        }

        /**
         * Returns an all-null array of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<CourseBean?> {
            return arrayOfNulls(size)
        }
    }
}
