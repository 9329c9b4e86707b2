/*
 * Shows each saved search keyword as the text of one history chip.
 */
package com.torverex.book.module.search

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R

class SearchHistoryAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.search_history_item) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_search, item)
    }
}
