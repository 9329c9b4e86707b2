/*
 * Holds one message parsed by Gson from snake_case JSON keys, where msgType gives the kind of
 * message and link and objectId may be null.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName

data class MessageBean(
        val id: Long,
        val title: String,
        val description: String,
        val link: String?,
        @SerializedName("msg_type")
        val msgType: Int, // 类型 1-系统消息 2-广告 3-书籍 4-课程 5-课程回复 6-反馈
        @SerializedName("create_time")
        val createTime: String,
        @SerializedName("user_id")
        val userId: Long,
        @SerializedName("object_id")
        val objectId: Long?
        // 书籍id or 课程id or 课程回复id or 反馈id
) {
        /**
         * Compare msgType against these values, so msgType 5 equals TYPE_COURSE_REPLY, and a value
         * outside 1 to 6 has no name here.
         */
        companion object {
                const val TYPE_NOTICE = 1
                const val TYPE_AD = 2
                const val TYPE_BOOK = 3
                const val TYPE_COURSE = 4
                const val TYPE_COURSE_REPLY = 5
                const val TYPE_FEEDBACK = 6
        }
}
