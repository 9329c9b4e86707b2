/*
 * Binds the home grid of books: each cell gets a top-rounded cover, title, promotion price and
 * format tag, plus a background colour that cycles through four shades by position; the listener
 * set in init opens book detail.
 */
package com.torverex.book.module.home.adapter

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundRelativeLayout
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.book.R
import com.torverex.book.bean.BookBean
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.utils.GlideUtils

class HomeNineBookAdapter(
    private val mContext: Context
) : BaseQuickAdapter<BookBean, BaseViewHolder>(R.layout.home_nine_book_item) {

    init {
        setOnItemClickListener(object : OnDoubleItemClickListener<BookBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, data: BookBean, position: Int) {
                // 书详情
                BookDetailActivity.startByBook(mContext, data)
            }
        })
    }

    override fun convert(holder: BaseViewHolder, item: BookBean) {
        GlideUtils.loadTopRoundedImage(
            mContext, holder.getView(R.id.iv_book), item.coverUrl, R.drawable.test_book
        )
        // layoutPosition modulo 4 picks the shade, so the colours repeat every four cells; for
        // example position 6 gives 6 % 4 = 2 and bg_book2, and position 7 falls to the else branch
        // and bg_book3.
        val colorId = when (holder.layoutPosition % 4) {
            0 -> R.color.bg_book0
            1 -> R.color.bg_book1
            2 -> R.color.bg_book2
            else -> R.color.bg_book3
        }
        holder.getView<RoundRelativeLayout>(R.id.rl_root).run {
            // The colour resource is resolved through ResourcesUtils and applied via the
            // RoundRelativeLayout's delegate.
            delegate.setBackgroundColor(ResourcesUtils.getColorById(colorId))
        }
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_price, item.promotionPrice.priceWithYen())
            .setImageResource(R.id.iv_tag, if (item.isEBook) R.drawable.tag_ebook else R.drawable.tag_book)
    }

}
