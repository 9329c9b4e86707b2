/*
 * Binds each BookBean into a row whose layout the fragment chooses, then adjusts the row by the
 * type string given at construction. Every row gets a rounded cover, a title, a price and an ebook
 * or paper tag. "book_shelf" rows also get a cycling background and a disabled overlay, recommend
 * rows add author and publisher, and "name" rows highlight the search keyword set through
 * setKeyword, hiding the price.
 */
package com.torverex.book.module.book

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.flyco.roundview.RoundRelativeLayout
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.priceWithYen
import com.torverex.book.R
import com.torverex.book.bean.BookBean
import com.torverex.book.utils.GlideUtils

/**
 * 书籍列表适配器，按 type 切换展示样式
 */
class BookListAdapter(private val mContext: Context, private val type: String?, layoutResId: Int) :
    BaseQuickAdapter<BookBean, BaseViewHolder>(layoutResId) {
    /**
     * Search term highlighted in titles when type is "name"; setKeyword stores null as "", so the
     * emptiness check in convert covers both cases.
     */
    private var keyword: String? = ""

    override fun convert(holder: BaseViewHolder, item: BookBean) {
        GlideUtils.loadRoundedCorners(mContext, holder.getView<ImageView>(R.id.iv_book), item.coverUrl,
            R.drawable.test_book, 5)
        if (type == "book_shelf") {
            // The background cycles through four colors by position: position 5 gives 5 % 4 = 1
            // and so bg_book1, and position 8 gives 0 and so bg_book0.
            when (holder.layoutPosition % 4) {
                0 -> holder.getView<RoundRelativeLayout>(R.id.rl_root).delegate.setBackgroundColor(ResourcesUtils.getColorById(
                    R.color.bg_book0))

                1 -> holder.getView<RoundRelativeLayout>(R.id.rl_root).delegate.setBackgroundColor(ResourcesUtils.getColorById(
                    R.color.bg_book1))

                2 -> holder.getView<RoundRelativeLayout>(R.id.rl_root).delegate.setBackgroundColor(ResourcesUtils.getColorById(
                    R.color.bg_book2))

                else -> holder.getView<RoundRelativeLayout>(R.id.rl_root).delegate.setBackgroundColor(ResourcesUtils.getColorById(
                    R.color.bg_book3))
            }
            // getViewOrNull is used because this overlay may be absent from the layout. Visibility
            // is set in both branches so a recycled holder never keeps the previous row's state.
            holder.getViewOrNull<FrameLayout>(R.id.fl_status)?.run {
                if (item.isDisabled) {
                    visibility = View.VISIBLE
                } else {
                    visibility = View.GONE
                }
            }
        } else if (type == "recommend_book" || type == "recommend_ebook") {
            holder.setText(R.id.tv_author, "作者：${item.author}")
                .setText(R.id.tv_publishing, "出版社：${item.publisher}")
        }
        // The title is reset to plain text on every bind, so a highlight from a recycled row does
        // not linger when the keyword is not found below.
        holder.setText(R.id.tv_name, item.title)
            .setText(R.id.tv_price, item.promotionPrice.priceWithYen())
        if (type == "name" && !TextUtils.isEmpty(keyword)) {
            val name = item.title
            val index = name.indexOf(keyword!!)
            // 搜索到关键字才高亮
            if (index != -1) {
                // For title "Kotlin Guide" and keyword "Guide", index is 7 and the span covers
                // characters 7 up to 12, exclusive at both ends.
                val textName = SpannableString(name)
                val foregroundColorSpan = ForegroundColorSpan(ResourcesUtils.getColorById(R.color.C_F69D01))
                textName.setSpan(foregroundColorSpan, index, index + keyword!!.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                holder.getView<TextView>(R.id.tv_name).text = textName
            }
            // Search rows hide the price and show the tag, whatever the highlight outcome.
            holder.setGone(R.id.tv_price, true).setGone(R.id.iv_tag, false)
        }
        //标签
        holder.setImageResource(R.id.iv_tag, if (item.isEBook) R.drawable.tag_ebook else R.drawable.tag_book)
    }

    fun setKeyword(keyword: String?) {
        this.keyword = keyword ?: ""
    }
}
