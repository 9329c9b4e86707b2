/*
 * String checks and transforms built on regular expressions, plus an HTML wrapper for content.
 * Null or empty input gives the empty or false result up front, before any pattern runs.
 */
package com.torverex.base.utils

import android.os.Build
import android.text.TextUtils
import java.util.regex.Matcher
import java.util.regex.Pattern

object PublicUtils {
    /**
     * 去除多余的html标签
     */
    fun stripHtml(s:String?):String{
        return if(TextUtils.isEmpty(s)) ""
        else{
            // The lazy "<.+?>" removes each tag on its own, so "<b>hi</b>" becomes "hi". The dot
            // does not match line breaks, so a tag split across lines stays, and entities are left
            // as they are.
            s!!.replace("<.+?>".toRegex(),"")
        }

    }


    /**
     * 是否含有非法字符
     */
    fun hasInvalidCharacters(s: String?): Boolean {
        return if (TextUtils.isEmpty(s)) {
            false
        } else {
            // find() is true as soon as any character falls outside the listed ranges, which
            // include printable ASCII, CR and LF. A tab, or an emoji stored as a surrogate pair,
            // therefore counts as invalid.
            val reg = "[^\\u0020-\\u007E\\u00A0-\\u00BE\\u2E80-\\uA4CF\\uF900-\\uFAFF\\uFE30-\\uFE4F\\uFF00-\\uFFEF\\u0080-\\u009F\\u2000-\\u201f\r\n]"
            val pattern: Pattern = Pattern.compile(reg)
            val matcher: Matcher = pattern.matcher(s!!)
            matcher.find()
        }
    }

    fun isAndroidQ(): Boolean {
        // API level 29 is Android 10.
        return Build.VERSION.SDK_INT >= 29
    }

    /**
     * Http和https 开头的都匹配
     */
    const val IS_HTTP_URL =
        "^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://).*"

    /**
     * 判断url是否符合要求
     */
    fun isHttpUrl(url: String?): Boolean {
        if (TextUtils.isEmpty(url)) return false
        val pattern: Pattern = Pattern.compile(IS_HTTP_URL)
        val matcher: Matcher = pattern.matcher(url!!)
        return matcher.matches()
    }

    //判断是否是数字
    fun isDigitsOnly(number: String): Boolean {
        // Only ASCII digits pass, and an empty string fails because of the "+". With matches(),
        // the "$" adds nothing.
        return Pattern.compile("[0-9]+$").matcher(number).matches()
    }

    // ^1\\d{10}$
    fun isPhoneNumber(phone: String?): Boolean {
        if (TextUtils.isEmpty(phone)) return false
        // Exactly 11 digits beginning with 1, so "+86" prefixes, spaces and dashes all fail.
        val pattern: Pattern = Pattern.compile("^1\\d{10}$")
        val matcher: Matcher = pattern.matcher(phone!!)
        return matcher.matches()
    }

    fun isValidName(name: String): Boolean {
        // Letters, digits and the 4e00 to 9fa5 ideograph range only. Spaces, punctuation and an
        // empty string fail.
        return Pattern.compile("[0-9A-Za-z\\u4e00-\\u9fa5]+$").matcher(name).matches()
    }

    fun maskPhoneNumber(s:String?):String{
        if (TextUtils.isEmpty(s)) return ""
        if(s!!.length>7){
            // 隐藏中间四位数字
            return s.replace("(\\d{3})\\d{4}(\\d+)".toRegex(), "$1****$2")
        }
        // Strings of 7 characters or fewer are returned as they are.
        return s


    }

    fun wrapHtmlContent(content:String?):String{
        // content is inserted raw, so a null argument renders the word "null". The style makes
        // images fill the width and lets long words break anywhere.
        return """
            <!DOCTYPE HTML>
            <html>
                <head>
                    <style>
                        img{ max-width:100%;width:100%;max-height:100%;height:100%;}
                        *{word-break:break-all;}
                    </style>
                </head>
                <body> $content </body>
            </html>
        """.trimIndent()

    }

}
