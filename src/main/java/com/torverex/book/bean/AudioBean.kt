/*
 * Describes one audio item that can travel through an Android Parcel. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them. realUrl turns a relative path into a
 * full address using the API base URL.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import app.server.ApiUrls
import com.torverex.base.utils.PublicUtils

/**
 * [id] 音频id
 * [title] 标题
 * [path] 路径
 */
data class AudioBean(
    val id: Long,
    val title: String,
    var path: String,
    var status: Int = 0,
    var progress: Int = 0,
    var localPath: String? = null,
    var position: Int? = -1
) : Parcelable {

    /**
     * Absolute http URLs are returned as they are; any other path is appended to ApiUrls.baseUrl.
     */
    val realUrl: String get() {
        return if (PublicUtils.isHttpUrl(path)) path else ApiUrls.baseUrl + path
    }

    /**
     * Reads id, title, path, status, progress, localPath and then the flagged position, in write
     * order; title and path are asserted non-null, so a parcel holding null there throws.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        // a leading flag tells whether a position follows
        if (parcel.readInt() == 0) null else parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(path)
        parcel.writeInt(status)
        parcel.writeInt(progress)
        parcel.writeString(localPath)
        // Copying the mutable property into a local value lets the compiler smart-cast it to Int
        // below.
        val position = position
        if (position == null) {
            // A 0 flag marks null; the default -1 is not null, so it is written as flag 1 followed
            // by -1.
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(position)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioBean> {
        override fun createFromParcel(parcel: Parcel): AudioBean {
            return AudioBean(parcel)
        }

        override fun newArray(size: Int): Array<AudioBean?> {
            return arrayOfNulls(size)
        }
    }
}
