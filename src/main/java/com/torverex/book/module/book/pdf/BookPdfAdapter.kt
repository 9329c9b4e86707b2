/*
 * Binds each BookPdfBean to a book_pdf_item row by putting its name into tv_name; no other field
 * is shown.
 */
package com.torverex.book.module.book.pdf

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.book.R
import com.torverex.book.bean.BookPdfBean

class BookPdfAdapter : BaseQuickAdapter<BookPdfBean, BaseViewHolder>(R.layout.book_pdf_item) {

    override fun convert(holder: BaseViewHolder, item: BookPdfBean) {
        holder.setText(R.id.tv_name, item.name)
    }
}
