package com.torverex.book.bean

/**
 * 发现其它
 */
data class FindOtherBean(val title:String,val items:ArrayList<CourseBean>)
