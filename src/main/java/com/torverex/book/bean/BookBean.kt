/*
 * Gson fills it from JSON, with @SerializedName mapping the snake_case keys, and it travels
 * between components as a Parcelable. writeToParcel and the Parcel constructor must list the same
 * 23 values in the same order and with the same types, so adding, removing or reordering a field
 * means changing both together. isFavorite is the only var, so it can change after parsing.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A book of the store: paper book (type 0) or e-book (any other type).
 */
data class BookBean(
    val id: Long,
    val title: String,
    val author: String,
    val publisher: String,
    val description: String?,
    @SerializedName("cover_url")
    val coverUrl: String,
    @SerializedName("detail_cover_url")
    val detailCoverUrl: String?,
    @SerializedName("promotion_price")
    val promotionPrice: Double,
    @SerializedName("vip_price")
    val vipPrice: Double,
    val sale: Int,
    @SerializedName("base_sale")
    val baseSale: Int,
    val type: Int,
    @SerializedName("is_disabled")
    val isDisabled: Boolean,
    @SerializedName("is_favorite")
    var isFavorite: Boolean,
    @SerializedName("is_buy")
    val isBuy: Boolean,
    @SerializedName("book_course")
    val bookCourse: Boolean,
    @SerializedName("word_url")
    val wordUrl: String?,
    @SerializedName("electronic_resource")
    val electronicResource: Boolean,
    @SerializedName("has_resource")
    val hasResource: Boolean,
    val disk: String?,
    @SerializedName("disk_password")
    val diskPassword: String?,
    @SerializedName("pdf_disk")
    val pdfDisk: String?,
    @SerializedName("pdf_disk_password")
    val pdfDiskPassword: String?,
) : Parcelable {

    /**
     * Zero is the only paper type, so any other value, including a negative one, counts as an
     * e-book.
     */
    val isEBook: Boolean get() = type != 0

    /**
     * Reads values back in write order; the !! on title, author, publisher and coverUrl throws if
     * a null was written for them, while the nullable strings pass null through.
     */
    constructor(parcel: Parcel) : this(
        parcel.readLong(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(id)
        parcel.writeString(title)
        parcel.writeString(author)
        parcel.writeString(publisher)
        parcel.writeString(description)
        parcel.writeString(coverUrl)
        parcel.writeString(detailCoverUrl)
        parcel.writeDouble(promotionPrice)
        parcel.writeDouble(vipPrice)
        parcel.writeInt(sale)
        parcel.writeInt(baseSale)
        parcel.writeInt(type)
        // Booleans are written as ints, 1 for true and 0 for false; the reader treats any nonzero
        // int as true.
        parcel.writeInt(if (isDisabled) 1 else 0)
        parcel.writeInt(if (isFavorite) 1 else 0)
        parcel.writeInt(if (isBuy) 1 else 0)
        parcel.writeInt(if (bookCourse) 1 else 0)
        parcel.writeString(wordUrl)
        parcel.writeInt(if (electronicResource) 1 else 0)
        parcel.writeInt(if (hasResource) 1 else 0)
        parcel.writeString(disk)
        parcel.writeString(diskPassword)
        parcel.writeString(pdfDisk)
        parcel.writeString(pdfDiskPassword)
    }

    /**
     * No file descriptors are written, so the flags are 0.
     */
    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the platform finds it as the static CREATOR field that Parcelable requires.
     */
    companion object CREATOR : Parcelable.Creator<BookBean> {
        override fun createFromParcel(parcel: Parcel): BookBean = BookBean(parcel)

        /**
         * The elements stay null until they are filled.
         */
        override fun newArray(size: Int): Array<BookBean?> = arrayOfNulls(size)
    }
}
