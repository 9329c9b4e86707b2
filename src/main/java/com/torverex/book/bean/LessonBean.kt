/*
 * Describes one lesson that can sit as a leaf in a node-based adapter list and be passed between
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel must write and read the
 * fields in the same order. The status, progress, localPath and position fields are mutable, so
 * callers can update them in place.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import com.chad.library.adapter.base.entity.node.BaseNode
import com.google.gson.annotations.SerializedName

data class LessonBean(
    val id: Long,
    val isFree: Boolean,
    val title: String,
    @SerializedName("cover_url")
    val cover: String?,
    val duration: String?,
    val size: Double,
    var status: Int,
    var progress: Int = 0,
    var localPath: String? = null,
    var position: Int? = -1
) : BaseNode(), Parcelable {


    /**
     * A null child list makes every lesson a leaf node with no children.
     */
    override val childNode: MutableList<BaseNode>? = null

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes the fields in constructor order, and createFromParcel reads them back in exactly this
     * sequence, so any change here must be mirrored there.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        // The boolean is stored as an int, with true written as 1 and false as 0.
        parcel.writeInt(if (isFree) 1 else 0)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeString(duration)
        parcel.writeDouble(size)
        parcel.writeInt(status)
        parcel.writeInt(progress)
        parcel.writeString(localPath)
        // Position is written as a flag and then the value, so 5 becomes 1 followed by 5, while
        // null becomes a single 0.
        if (position != null) {
            parcel.writeInt(1)
            parcel.writeInt(position!!)
        } else parcel.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<LessonBean> {
            override fun createFromParcel(parcel: Parcel): LessonBean {
                // Title is asserted non-null because writeToParcel always stores a non-null String
                // for it, while cover, duration and localPath stay nullable.
                return LessonBean(
                    parcel.readLong(),
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readDouble(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString(),
                    // a leading 0 marks a null position
                    if (parcel.readInt() == 0) null else parcel.readInt()
                )
            }

            // Used to allocate typed arrays of this Parcelable, with every slot starting as null.
            override fun newArray(size: Int): Array<LessonBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
