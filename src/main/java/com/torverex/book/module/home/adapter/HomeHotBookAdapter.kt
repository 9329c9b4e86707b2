/*
 * Lists hot books on the home screen: convert shows each BookBean's cover, title, promotion price
 * and a paper or ebook tag, and the listener set in init opens the book's detail page.
 */
package com.torverex.book.module.home.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.priceWithYen
import com.torverex.book.R
import com.torverex.book.bean.BookBean
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.utils.GlideUtils

class HomeHotBookAdapter(
    private val mContext: Context
) : BaseQuickAdapter<BookBean, BaseViewHolder>(R.layout.home_hot_book_item) {

    init {
        // Registered once in init, so every row shares one listener; only its onItemDoubleClick
        // callback navigates, handing the clicked BookBean to BookDetailActivity.startByBook.
        setOnItemClickListener(object : OnDoubleItemClickListener<BookBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, data: BookBean, position: Int) {
                // 书详情
                BookDetailActivity.startByBook(mContext, data)
            }
        })
    }

    override fun convert(holder: BaseViewHolder, item: BookBean) {
        GlideUtils.loadPlainImage(
            mContext, holder.getView(R.id.iv_book), item.coverUrl, R.drawable.test_book
        )
        // isEBook picks tag_ebook, anything else tag_book.
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_price, item.promotionPrice.priceWithYen())
            .setImageResource(R.id.iv_tag, if (item.isEBook) R.drawable.tag_ebook else R.drawable.tag_book)
    }

}
