/*
 * Holds the order confirmation figures, goods and optional delivery address, filled by Gson from
 * snake_case JSON keys through SerializedName and passed between Android components as a
 * Parcelable. Writing and reading follow one fixed order: five amounts, the goods count and goods,
 * then the address flag and address, so both sides must change together.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class OrderBookConfirmBean(
    @field:SerializedName("freight_amount") val freightAmount: Double,
    @field:SerializedName("total_amount") val totalAmount: Double,
    @field:SerializedName("pay_amount") val payAmount: Double,
    @field:SerializedName("promotion_amount") val promotionAmount: Double,
    @field:SerializedName("discount_amount") val discountAmount: Double,
    @field:SerializedName("order_goods") val orderGoods: ArrayList<OrderBookGoodsBean>,
    @field:SerializedName("user_address") val userAddress: AddressBean?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(freightAmount)
        writeDouble(totalAmount)
        writeDouble(payAmount)
        writeDouble(promotionAmount)
        writeDouble(discountAmount)
        // Writing the size first lets createFromParcel know how many OrderBookGoodsBean records
        // follow; an empty list writes just 0.
        writeInt(orderGoods.size)
        orderGoods.forEach {
            it.writeToParcel(this, flags)
        }
        // A nullable object can't be written directly, so a 0 or 1 marker comes before it; the
        // reader treats 0 as null and any other value as an address to read.
        if (userAddress == null) {
            writeInt(0)
        } else {
            writeInt(1)
            userAddress.writeToParcel(this, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrderBookConfirmBean> =
            object : Parcelable.Creator<OrderBookConfirmBean> {
                override fun createFromParcel(source: Parcel): OrderBookConfirmBean =
                    OrderBookConfirmBean(
                        source.readDouble(),
                        source.readDouble(),
                        source.readDouble(),
                        source.readDouble(),
                        source.readDouble(),
                        ArrayList<OrderBookGoodsBean>().apply {
                            val childSize = source.readInt()
                            repeat(childSize) {
                                add(OrderBookGoodsBean.CREATOR.createFromParcel(source))
                            }
                        },
                        if (source.readInt() == 0) null else AddressBean.CREATOR.createFromParcel(source)
                    )

                override fun newArray(size: Int): Array<OrderBookConfirmBean?> =
                    arrayOfNulls(size)
            }
    }
}
