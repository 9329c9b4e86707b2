/*
 * Binds each BookBean to one home_book_item row: convert loads the cover URL into iv_book through
 * GlideUtils and writes the title and author into their text views.
 */
package com.torverex.book.module.home.adapter

import android.content.Context
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.BookBean
import com.torverex.book.utils.GlideUtils

class HomeBookAdapter(private val mContext: Context) :
    BaseQuickAdapter<BookBean, BaseViewHolder>(R.layout.home_book_item) {
    override fun convert(holder: BaseViewHolder, item: BookBean) {
        // 加载图片
        val ivBook = holder.getView<ImageView>(R.id.iv_book)
        // mContext is used only here, as the context for the image load, with R.drawable.test_book
        // passed as the drawable argument.
        GlideUtils.loadImage(mContext, ivBook, item.coverUrl, R.drawable.test_book)
        // 书名和作者
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_author, item.author)
    }


}
