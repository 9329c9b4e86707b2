/*
 * Represents one directory node in a tree of audio groups and parcels its whole subtree
 * recursively. Children are written depth-first, as a count followed by each child. The parcel
 * constructor mirrors that order exactly.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

/**
 * @param [bookId] 当前音频所属书籍id
 * @param [id] 当前音频id
 * @param [name] 当前目录名称
 * @param [parentId] 父目录id
 * @param [children] 子目录
 */
data class AudioGroupBean(
    val bookId: Long,
    val id: Long,
    val name: String,
    var parentId: Long,
    val children: ArrayList<AudioGroupBean>,
    var position: Int = -1
) : Parcelable {


    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readLong(),
        ArrayList<AudioGroupBean>().apply {
            // Reads the child count, then rebuilds each child through CREATOR, which recurses back
            // into this constructor.
            parcel.readInt().let {
                for (i in 0 until it) {
                    add(AudioGroupBean.CREATOR.createFromParcel(parcel))
                }
            }
        },
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(bookId)
        parcel.writeLong(id)
        parcel.writeString(name)
        parcel.writeLong(parentId)
        // Writes the size first, then each child's full subtree; with zero children, only the
        // count 0 is written.
        children.let {
            parcel.writeInt(it.size)
            for (audioGroupBean in it) {
                audioGroupBean.writeToParcel(parcel, flags)
            }
        }
        // Position comes after the whole child subtree, so the reader consumes it last.
        parcel.writeInt(position)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AudioGroupBean> {
        override fun createFromParcel(parcel: Parcel): AudioGroupBean {
            return AudioGroupBean(parcel)
        }

        override fun newArray(size: Int): Array<AudioGroupBean?> {
            return arrayOfNulls(size)
        }
    }
}
