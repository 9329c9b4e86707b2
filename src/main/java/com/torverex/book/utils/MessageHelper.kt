/*
 * Routes a message to the screen for its msgType. Notices open the message list, ads open their
 * link in a web page, and book and course types open a detail screen by objectId. Unknown types,
 * and a missing link or objectId, do nothing.
 */
package com.torverex.book.utils

import android.content.Context
import com.torverex.book.bean.MessageBean
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.module.course.comment.detail.CommentDetailActivity
import com.torverex.book.module.course.detail.CourseDetailActivity
import com.torverex.book.module.main.MainActivity
import com.torverex.book.module.mine.feedback.FeedbackActivity
import com.torverex.book.module.mine.message.MessageListActivity
import com.torverex.book.module.web.WebActivity

object MessageHelper {

    fun handleMessage(context: Context, message: MessageBean, isPush: Boolean = false) {
        when (message.msgType) {
            MessageBean.TYPE_NOTICE -> {
                MessageListActivity.start(context)
            }
            MessageBean.TYPE_AD -> {
                message.link?.let {
                    WebActivity.launch(context, it)
                }
            }
            MessageBean.TYPE_BOOK -> {
                message.objectId?.let {
                    BookDetailActivity.startById(context, it)
                }
            }
            MessageBean.TYPE_COURSE -> {
                message.objectId?.let {
                    CourseDetailActivity.start(context, it)
                }
            }
            MessageBean.TYPE_COURSE_REPLY -> {
                message.objectId?.let {
                    // A pushed reply whose userId differs from the signed-in id (0 when signed
                    // out) opens the main screen instead. Messages opened from inside the app skip
                    // this check.
                    if (isPush && LoginUtils.getUserId() != message.userId) {
                        MainActivity.start(context)
                        return@let
                    }
                    CommentDetailActivity.launch(context, it)
                }
            }
            MessageBean.TYPE_FEEDBACK -> {
                // Same rule as replies, but this type needs no objectId.
                if (isPush && LoginUtils.getUserId() != message.userId) {
                    MainActivity.start(context)
                    return
                }
                FeedbackActivity.start(context)
            }
        }
    }

}
