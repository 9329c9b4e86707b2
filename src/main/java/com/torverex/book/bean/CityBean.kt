/*
 * Represents a city entry for an indexed list; pinyin and suspensionTag are recomputed from name
 * on each read, and hot cities share one starred tag.
 */
package com.torverex.book.bean

import com.torverex.book.utils.HiBookUtils

/**
 * explain：城市
 */
data class CityBean(
    val name: String,
    val isHot :Boolean = false
){
    val pinyin:String
        get() = HiBookUtils.toPinyin(name)

    val suspensionTag:String
        get() = if (isHot){
            "☆热门城市"
        } else {
            HiBookUtils.firstPinyinLetter(name)
        }

    override fun toString(): String {
        return "City{name = $name, isHot = $isHot, pinyin = $pinyin}"
    }
}
