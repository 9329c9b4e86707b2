/*
 * Lists new books on the home screen with the same binding and click handling as the hot book
 * list, differing in its item layout and in loading covers through loadRoundedImage.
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

class HomeNewBookAdapter(
    private val mContext: Context
) : BaseQuickAdapter<BookBean, BaseViewHolder>(R.layout.home_new_book_item) {

    init {
        // The detail page is started with the context passed to the adapter's constructor, not
        // with the context of the clicked view.
        setOnItemClickListener(object : OnDoubleItemClickListener<BookBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, data: BookBean, position: Int) {
                // 书详情
                BookDetailActivity.startByBook(mContext, data)
            }
        })
    }

    override fun convert(holder: BaseViewHolder, item: BookBean) {
        GlideUtils.loadRoundedImage(
            mContext, holder.getView(R.id.iv_book), item.coverUrl, R.drawable.test_book
        )
        // The price comes from promotionPrice formatted by priceWithYen, and isEBook chooses
        // between the ebook and paper book tags.
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_price, item.promotionPrice.priceWithYen())
            .setImageResource(R.id.iv_tag, if (item.isEBook) R.drawable.tag_ebook else R.drawable.tag_book)
    }

}
