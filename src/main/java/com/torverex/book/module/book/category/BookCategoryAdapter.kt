/*
 * Binds first-level category rows and highlights the one at selectedPosition with a visible
 * marker, black text and a white background. Other rows get grey text on a light grey background.
 * Only the row at adapter position 0 gets a rounded top-left corner.
 */
package com.torverex.book.module.book.category

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundFrameLayout
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.bean.CategoryBean

//图书分类一级列表的adapter
class BookCategoryAdapter : BaseQuickAdapter<CategoryBean, BaseViewHolder>(R.layout.book_category_item) {
    /**
     * Tracks a position, not an id, so the caller must refresh rows after changing it; setList
     * does not reset it.
     */
    private var selectedPosition = 0 // 默认选中第一个

    override fun convert(helper: BaseViewHolder, item: CategoryBean) {
        helper.setText(R.id.tv_name, item.name)
        val view = helper.getView<RoundFrameLayout>(R.id.fl_bg)
        val delegate = view.delegate
        // The corner is set on every bind in both directions because rows are recycled, and a
        // holder reused away from position 0 must lose its rounded corner.
        delegate.setCornerRadius_TL(if (helper.adapterPosition == 0) ResourcesUtils.getDimenPixelSize(R.dimen.dp_15) else 0)
        if (selectedPosition == helper.adapterPosition) {
            helper.setVisible(R.id.view_selected, true)
            helper.setTextColor(R.id.tv_name, ResourcesUtils.getColorById(R.color.black))
            delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.white))
        } else {
            helper.setVisible(R.id.view_selected, false)
            helper.setTextColor(R.id.tv_name, ResourcesUtils.getColorById(R.color.C_666666))
            delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.C_F9F9F9))
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position

    }
}
