/*
 * Binds one CommendBean to a comment_list_item row. The avatar loads through GlideUtils, the star
 * rating is shown read-only, the reply block is hidden when there is no reply text, and the
 * divider is hidden on the last row.
 */
package com.torverex.book.module.course.introduce

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.widget.RatingView
import com.torverex.book.R
import com.torverex.book.bean.CommendBean
import com.torverex.book.utils.GlideUtils

class CommentAdapter(private val mContext: Context) : BaseQuickAdapter<CommendBean, BaseViewHolder>(R.layout.comment_list_item) {

    override fun convert(helper: BaseViewHolder, item: CommendBean) {
        val ivHead = helper.getView<ImageView>(R.id.iv_head)
        val ratingView = helper.getView<RatingView>(R.id.rating_view)
        // The rating is set and then locked, so users cannot change stars in the list.
        ratingView.current = item.stars
        ratingView.setReadOnly(true)
        GlideUtils.loadUserAvatar(mContext, ivHead, item.avatar)
        // TextUtils.isEmpty is true for both null and "", so either one removes the reply block.
        helper.setGone(R.id.rl_reply, TextUtils.isEmpty(item.replyText))
        // Compares against the adapter's current data size. With 3 items, position 2 hides its
        // divider and positions 0 and 1 show theirs.
        helper.setVisible(R.id.line, helper.adapterPosition != data.size - 1)

        helper.setText(R.id.tv_name, item.nickname)
                .setText(R.id.tv_time, item.createTime)
                .setText(R.id.tv_comment, item.text)
                .setText(R.id.tv_reply, item.replyText)
    }
}
