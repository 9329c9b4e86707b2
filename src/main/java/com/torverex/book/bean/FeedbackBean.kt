package com.torverex.book.bean

import android.net.Uri
import android.text.TextUtils

import com.chad.library.adapter.base.entity.MultiItemEntity

class FeedbackBean(
    val id: Long?,
    val image: String,
    val createTime: String,
    val replyId: Long?,
    val text: String,
    val imageUri: Uri?
) : MultiItemEntity {
    // Entries without an id give 1 or 3 (without/with image); entries with an id give 4 when
    // they have an image and no reply id, otherwise 2.
    override val itemType: Int get() {
        // An id of 0 counts the same as null, and a reply id of 0 counts as no reply.
        return if (id != null && id != 0L) {
            if ((replyId == null || replyId == 0L) && !TextUtils.isEmpty(image))
                4
            else
                2
        } else {
            if (TextUtils.isEmpty(image))
                1
            else
                3
        }

    }

}
