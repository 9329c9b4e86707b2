/*
 * Fills an address row with its name, phone, region line and detail, and registers the edit icon
 * for child clicks.
 */
package com.torverex.book.module.mine.address

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.AddressBean

class AddressAdapter : BaseQuickAdapter<AddressBean, BaseViewHolder>(R.layout.item_address) {

    init {
        addChildClickViewIds(R.id.iv_edit)
    }

    override fun convert(holder: BaseViewHolder, item: AddressBean) {
        holder.setText(R.id.tv_name, item.name)
            .setText(R.id.tv_phone, item.phone)
            .setText(R.id.tv_address_city, item.province + " " + item.city + " " + item.region)
            .setText(R.id.tv_address, item.detailAddress)
            .setGone(R.id.tv_default, item.defaultStatus != 1)
    }

}
