/*
 * Describes one line of goods in an order confirmation: Gson maps the promotion_price, vip_price
 * and cover_url keys onto its fields, and the Parcelable code lets it travel inside
 * OrderBookConfirmBean's parcel.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OrderBookGoodsBean(
    val title: String,
    @field:SerializedName("promotion_price") val price: Double,
    @field:SerializedName("vip_price") val vipPrice: Double,
    @field:SerializedName("cover_url") val coverUrl: String,
    val quantity: Int,
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(title)
        writeDouble(price)
        writeDouble(vipPrice)
        writeString(coverUrl)
        writeInt(quantity)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderBookGoodsBean> =
            object : Parcelable.Creator<OrderBookGoodsBean> {
                // Reads values back in the exact order writeToParcel wrote them; because this bean
                // sits inside a larger parcel, any mismatch would shift every field read after it.
                override fun createFromParcel(source: Parcel): OrderBookGoodsBean =
                    OrderBookGoodsBean(
                        source.readString()!!,
                        source.readDouble(),
                        source.readDouble(),
                        source.readString()!!,
                        source.readInt()
                    )

                override fun newArray(size: Int): Array<OrderBookGoodsBean?> =
                    arrayOfNulls(size)
            }
    }

}
