/*
 * Shows category names and gives the one whose id matches selectedId a different text and
 * background colour from the rest. The selection setters do not notify the adapter, so callers
 * must refresh the rows themselves for a change to show.
 */
package com.torverex.book.module.book.category

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundTextView
import com.torverex.base.utils.ResourcesUtils
import com.torverex.book.R
import com.torverex.book.bean.CategoryBean

class BookTwoCategoryAdapter : BaseQuickAdapter<CategoryBean, BaseViewHolder>(R.layout.two_category_item) {

    private var selectedId = 0L

    override fun convert(holder: BaseViewHolder, item: CategoryBean) {
        val tvText = holder.getView<RoundTextView>(R.id.tv_text)
        tvText.text = item.name
        if (isSelected(item.id)) {
            tvText.setTextColor(ResourcesUtils.getColorById(R.color.C_A8680D))
            tvText.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.C_F8F4EE))
        } else {
            tvText.setTextColor(ResourcesUtils.getColorById(R.color.C_4D4D4D))
            tvText.delegate.setBackgroundColor(ResourcesUtils.getColorById(R.color.black_3))
        }
    }

    fun isSelected(id: Long): Boolean {
        return selectedId == id
    }

    fun clearSelection() {
        // 0 stands for no selection, so an item whose id is 0 would still count as selected.
        this.selectedId = 0
    }

    fun setSelectedId(selectedId: Long) {
        this.selectedId = selectedId
    }
}
