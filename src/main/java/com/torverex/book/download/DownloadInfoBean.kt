/*
 * LitePalSupport provides saving and querying, and Parcelable passes tasks, with their grouped
 * children, between components. Only the ten constructor values take part in the data-class
 * equals, hashCode and copy, so downloadState and children are neither compared nor copied.
 */
package com.torverex.book.download

import android.os.Parcel
import android.os.Parcelable
import org.litepal.crud.LitePalSupport

/**
 * One download task, stored by LitePal per user. content is the JSON of the downloaded item
 * (a BookDownloadBean or CourseDownloadBean). downloadState: 1 started, 2 stopped, 3 running,
 * -1 error, 4 done.
 */
data class DownloadInfoBean(
    val userId: String,
    val taskId: String,
    val url: String,
    val filePath: String,
    val fileName: String,
    val resourceId: Long,
    var downloadSize: Long,
    var fileSize: Long,
    val type: Int,
    var content: String
) : LitePalSupport(), Parcelable {

    var downloadState: Int = 0

    /**
     * Filled on the client only (grouping in the offline lists); not stored.
     */
    @Transient
    var children: MutableList<DownloadInfoBean> = mutableListOf()

    /**
     * Integer percentage, truncated down: 512000 of 2048000 bytes gives 25, and a zero or negative
     * size gives 0. Long math keeps downloadSize·100 from overflowing an Int.
     */
    val progress: Int
        get() = if (fileSize > 0) (downloadSize * 100 / fileSize).toInt() else 0

    /**
     * Order must match createFromParcel: the ten constructor values, then the state, then the
     * children list, written recursively.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(taskId)
        parcel.writeString(url)
        parcel.writeString(filePath)
        parcel.writeString(fileName)
        parcel.writeLong(resourceId)
        parcel.writeLong(downloadSize)
        parcel.writeLong(fileSize)
        parcel.writeInt(type)
        parcel.writeString(content)
        parcel.writeInt(downloadState)
        parcel.writeTypedList(children)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<DownloadInfoBean> {
        override fun createFromParcel(parcel: Parcel): DownloadInfoBean = DownloadInfoBean(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readLong(),
            parcel.readLong(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readString()!!
        ).apply {
            // Set after construction because neither value is a constructor parameter.
            downloadState = parcel.readInt()
            // Each child is read with this same CREATOR, so nesting works to any depth.
            children = parcel.createTypedArrayList(CREATOR)!!
        }

        override fun newArray(size: Int): Array<DownloadInfoBean?> = arrayOfNulls(size)
    }
}
