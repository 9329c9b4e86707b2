/*
 * Binds each CityBean in the list to one location_city_item row by writing its name into the
 * tv_name text view.
 */
package com.torverex.book.module.mine.edit.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.CityBean

class CityAdapter : BaseQuickAdapter<CityBean, BaseViewHolder>(R.layout.location_city_item) {

    override fun convert(holder: BaseViewHolder, item: CityBean) {
        holder.setText(R.id.tv_name, item.name)
    }
}
