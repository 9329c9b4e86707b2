package com.torverex.book.bean

/**
 * Plain holder; unlike the user and payment beans it is not Parcelable.
 */
data class ShareBean(
        val title:String, // 分享标题
        val text:String,  // 分享内容
        val imageUrl:String,  // 分享图片
        val url:String    // 分享链接
)
