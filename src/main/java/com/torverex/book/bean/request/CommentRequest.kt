package com.torverex.book.bean.request

/**
 * 提交课程评论的请求体
 */
data class CommentRequest(val userName: String, val courseId: Long, val text: String, val starts: Int) {
}
