/*
 * Binds each MineMenuBean to one mine_menu_item row: tag and name are resource ids that
 * ResourcesUtils turns into a drawable and a string, while desc is set as plain text.
 */
package com.torverex.book.module.mine

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.bean.MineMenuBean

class MainMenuAdapter : BaseQuickAdapter<MineMenuBean, BaseViewHolder>(R.layout.mine_menu_item) {
    override fun convert(holder: BaseViewHolder, item: MineMenuBean) {
        holder.setImageDrawable(R.id.iv_tag, ResourcesUtils.getDrawableById(item.tag))
            .setText(R.id.tv_name, ResourcesUtils.getStringById(item.name))
            .setText(R.id.tv_desc, item.desc)
    }
}
