/*
 * City entry whose pinyin and section tag are worked out from the name on every access, without
 * caching. Hot cities all share one fixed tag instead of the first letter of their name.
 */
package com.torverex.base.bean

import com.torverex.base.utils.PublicUtils

data class CityBean(
         val name: String,
         val isHot: Boolean = false
) {
    val pinyin: String
        get() = PublicUtils.getPinyin(name)

    val suspensionTag: String
        get() = if (isHot) "☆热门城市" else PublicUtils.getFirstLetter(name)

    override fun toString(): String {
        return "City{" +
                "name = " + name +
                ", isHot = " + isHot +
                ", pinyin = " + pinyin +
                '}'.toString()
    }
}
