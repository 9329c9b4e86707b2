/*
 * Holds one Gson-parsed response made of four book lists, a banner list and a course list, each
 * bound to its JSON key by SerializedName rather than by the property name.
 */
package com.torverex.book.bean

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class HomeContentBean(
        @SerializedName("hot_books")
        val hotBooks: ArrayList<BookBean>, // 热读分类的好书
        @SerializedName("recommend_books")
        val recommendBooks: ArrayList<BookBean>, //编辑推荐分类的好书
        @SerializedName("show_type_1_books")
        val nineBooks: ArrayList<BookBean>,// 9门功课分类的所有好书
        @SerializedName("show_type_2_books")
        val toeflBooks: ArrayList<BookBean>,// 托福分类的所有好书
        @SerializedName("focus_pictures")
        val focusPictures: ArrayList<BannerBean>, // 轮播图
        @SerializedName("top_quality_courses")
        val courses: ArrayList<CourseBean>
)
