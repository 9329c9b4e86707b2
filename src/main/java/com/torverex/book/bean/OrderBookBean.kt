/*
 * Carries one order, including its goods list, and lets Android pass it between components as a
 * Parcelable. writeToParcel and CREATOR.createFromParcel must stay mirror images: fields are
 * written and read in the same fixed order, so adding or reordering a field means changing both.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class OrderBookBean(
    val id: Long,
    val payAmount: Double,
    val createTime: String,
    val orderSn: String,
    val status: Int,
    val deliverySn: String? = "",
    val itemList: ArrayList<GoodsBean>
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(id)
        writeDouble(payAmount)
        writeString(createTime)
        writeString(orderSn)
        writeInt(status)
        writeString(deliverySn)
        // The count comes before the items so the reader knows how many GoodsBean entries to
        // rebuild; with two items the parcel holds 2, then each item's fields.
        writeInt(itemList.size)
        itemList.forEach {
            it.writeToParcel(this,flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderBookBean> = object : Parcelable.Creator<OrderBookBean> {
            override fun createFromParcel(source: Parcel): OrderBookBean = OrderBookBean(
                source.readLong(),
                source.readDouble(),
                source.readString()!!,
                source.readString()!!,
                source.readInt(),
                source.readString(),
                ArrayList<GoodsBean>().apply {
                    val childSize = source.readInt()
                    repeat(childSize) {
                        add(GoodsBean.CREATOR.createFromParcel(source))
                    }
                }
            )

            override fun newArray(size: Int): Array<OrderBookBean?> = arrayOfNulls(size)
        }
    }

}
