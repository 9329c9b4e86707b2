/*
 * Binds each MessageBean to a message_list_item row with title, description and relative creation
 * time, and by message type shows or hides the divider and the tv_more link: notices never show
 * it, ads only with a non-empty link, book and course types always, and feedback always, with a
 * reply label.
 */
package com.torverex.book.module.mine.message

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torverex.base.utils.TimeUtils
import com.torverex.book.R
import com.torverex.book.bean.MessageBean

/**
 * @description: MessageAdapter
 */
class MessageAdapter : BaseQuickAdapter<MessageBean, BaseViewHolder>(R.layout.message_list_item) {

    override fun convert(holder: BaseViewHolder, item: MessageBean) {
        holder.setText(R.id.tv_message, item.description).setText(R.id.tv_title, item.title)
            .setText(R.id.tv_time, TimeUtils.formatRelativeTime(item.createTime))
        when (item.msgType) {
            MessageBean.TYPE_NOTICE -> bindMoreLink(holder, false)
            MessageBean.TYPE_AD -> bindMoreLink(holder, !TextUtils.isEmpty(item.link))
            MessageBean.TYPE_BOOK, MessageBean.TYPE_COURSE_REPLY, MessageBean.TYPE_COURSE -> bindMoreLink(holder, true)
            MessageBean.TYPE_FEEDBACK -> bindMoreLink(holder, true, "查看回复")
        }
    }

    /**
     * True shows line and tv_more and sets the label; false makes both GONE, so the row closes up.
     */
    fun bindMoreLink(holder: BaseViewHolder, boolean: Boolean, text: String = "查看详情") {
        if (boolean) {
            holder.setGone(R.id.line, false).setGone(R.id.tv_more, false).setText(R.id.tv_more, text)
        } else {
            holder.setGone(R.id.line, true).setGone(R.id.tv_more, true)
        }
    }
}
