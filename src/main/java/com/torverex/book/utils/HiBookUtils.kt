package com.torverex.book.utils

import android.text.TextUtils
import f.f.a.a.a
import java.util.regex.Pattern

object HiBookUtils {

    fun firstPinyinLetter(content: String): String {
        return a.d(content[0])[0].toString()
    }

    /**
     * 文字转拼音
     */
    fun toPinyin(content: String): String {
        var pinyin = ""
        content.forEach {
            pinyin += a.d(it)
        }
        return pinyin
    }

    fun isNumeric(str: String?): Boolean {
        if (TextUtils.isEmpty(str)) {
            return false
        }
        val pattern = Pattern.compile("^[0-9]+.?[0-9]* +$")
        return pattern.matcher(str!!).matches()
    }

}
