/*
 * Describes a book item with its id, quantity, picture, unit price, real amount and name, and
 * implements Parcelable by hand so it can be written to and rebuilt from a Parcel.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable

data class GoodsBean(
    val bookId: Long,
    val bookQuantity: Int,
    val bookPic: String,
    val bookPrice: Double,
    val realAmount: Double,
    val bookName: String
): Parcelable {
    override fun describeContents(): Int = 0
    /**
     * Writes fields in constructor order, and createFromParcel reads them back in the same order,
     * so adding or reordering a field means changing both methods.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(bookId)
        dest.writeInt(bookQuantity)
        dest.writeString(bookPic)
        dest.writeDouble(bookPrice)
        dest.writeDouble(realAmount)
        dest.writeString(bookName)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GoodsBean> = object : Parcelable.Creator<GoodsBean> {
            override fun createFromParcel(source: Parcel): GoodsBean {
                // bookPic and bookName are non-null, so a null string read at either position
                // throws NullPointerException.
                return GoodsBean(
                    source.readLong(),
                    source.readInt(),
                    source.readString()!!,
                    source.readDouble(),
                    source.readDouble(),
                    source.readString()!!
                )
            }

            // Returns an array of the requested size with every slot null.
            override fun newArray(size: Int): Array<GoodsBean?> {
                return arrayOfNulls(size)
            }

        }
    }
}
