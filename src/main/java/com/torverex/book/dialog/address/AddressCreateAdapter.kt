/*
 * A list adapter that shows address names and colours the one equal to the stored selection blue,
 * and every other entry grey.
 */
package com.torverex.book.dialog.address

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R

/**
 * 地点Adapter
 */
class AddressCreateAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_address_create) {

    private var selectedItem: String? = null

    /**
     * Items are compared by string equality, so duplicate names are all highlighted.
     */
    override fun convert(helper: BaseViewHolder, item: String) {
        helper
            .setText(R.id.tv_name, item)
            .setTextColor(R.id.tv_name, if (item == selectedItem) ResourcesUtils.getColorById(R.color.text_blue)
            else ResourcesUtils.getColorById(R.color.C_4D4D4D))
    }

    /**
     * Does not refresh rows by itself; the caller must notify the adapter afterwards.
     */
    fun setSelectedItem(selectedItem: String) {
        this.selectedItem = selectedItem
    }

}
