package com.torverex.book.bean.request

/**
 * 提交反馈的请求体
 */
data class FeedbackRequest(val info: String?, val imagePath: String?) {

}
