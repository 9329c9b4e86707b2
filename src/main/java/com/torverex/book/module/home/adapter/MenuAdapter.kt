/*
 * Binds each home menu entry by setting its icon resource and its name; no click handling is set
 * up here.
 */
package com.torverex.book.module.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.MenuBean

class MenuAdapter : BaseQuickAdapter<MenuBean, BaseViewHolder>(R.layout.home_menu_item) {

    override fun convert(holder: BaseViewHolder, item: MenuBean) {
        holder.setImageResource(R.id.iv_menu, item.icon)
            .setText(R.id.tv_name, item.name)
    }

}
