/*
 * Converts text to pinyin and checks numeric strings.
 */
package com.torverex.book.utils

import android.text.TextUtils
import com.github.promeg.pinyinhelper.Pinyin
import java.util.regex.Pattern

object HiBookUtils {

    fun firstPinyinLetter(content: String): String {
        // Throws on an empty string, since index 0 is read.
        return Pinyin.toPinyin(content[0])[0].toString()
    }

    /**
     * 文字转拼音
     */
    fun toPinyin(content: String): String {
        var pinyin = ""
        content.forEach {
            pinyin += Pinyin.toPinyin(it)
        }
        return pinyin
    }

    fun isNumeric(str: String?): Boolean {
        if (TextUtils.isEmpty(str)) {
            return false
        }
        // Digits, then an optional dot and digits: "12", "12." and "1.5" match; ".5" and "-1" do
        // not.
        val pattern = Pattern.compile("^[0-9]+\\.?[0-9]*$")
        return pattern.matcher(str!!).matches()
    }

}
