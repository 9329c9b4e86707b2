/*
 * Converts between timestamps, date strings and display text using SimpleDateFormat in the default
 * locale. Every parse catches its own errors and returns a neutral value instead of throwing, such
 * as 0, "" or the input string. formatRelativeTime labels same-year times by comparing calendar
 * fields against the current clock.
 */
package com.torverex.base.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object TimeUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1, since SUNDAY is 1.
     */
    private val WEEKDAY_NAMES = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    /**
     * 获取从某一天到今天相隔天数，今天算第一天
     * @param time Long 时间戳
     * @return Int
     */
    fun daysSince(time: Long): Int = ((System.currentTimeMillis() - time) / 86400000).toInt() + 1

    fun daysSinceDateString(time: String): Int {
        // A 19-character string is parsed with the date-time pattern, and any other length is
        // parsed as a date only.
        val format = if (time.length == 19) {
            SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        } else {
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        }
        return try {
            val date = format.parse(time)
                ?: return 0
            // daysSince truncates the elapsed milliseconds by 86400000 and adds 1, so 36 hours ago
            // gives 2. Anything less than a day ago, or less than a day ahead, gives 1.
            daysSince(date.time)
        } catch (e: Exception) {
            e.printStackTrace()
            // A parse failure returns 0, the same as a null parse result.
            0
        }
    }

    fun formatTime(time: Long, rule: String): String {
        val date = Date(time)
        val formatter = SimpleDateFormat(rule, Locale.getDefault())
        return formatter.format(date)
    }

    /**
     * The input must be in "yyyy-MM-dd HH:mm:ss" form. Anything else yields "".
     */
    fun formatDateString(time: String, rule: String): String = convertDateFormat(time, "yyyy-MM-dd HH:mm:ss", rule)

    /**
     * An invalid pattern throws inside the try block, so it also ends in "".
     */
    fun convertDateFormat(time: String, oldRule: String, newRule: String): String {
        try {
            val format = SimpleDateFormat(oldRule, Locale.getDefault())
            val date = format.parse(time)
                ?: return ""
            val newFormat = SimpleDateFormat(newRule, Locale.getDefault())
            return newFormat.format(date)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    fun formatDuration(duration: Long, alwaysShowHours: Boolean = false): String {
        val seconds = duration / 1000
        return buildString {
            val hours = seconds / 3600
            // Hours appear only when they are non-zero or forced. 3,725,000 ms is 3725 s, giving
            // "01:02:05", while 65,000 ms gives "01:05". Three-digit hours print in full.
            if (alwaysShowHours || hours != 0L) {
                append(if (hours < 10) "0" else "").append(hours).append(':')
            }
            val minutes = seconds % 3600 / 60
            append(if (minutes < 10) "0" else "").append(minutes).append(':')
            val second  = seconds % 60
            append(if (second < 10) "0" else "").append(second)
        }
    }

    fun formatRelativeTime(time: String): String {
        try {
            val now = Calendar.getInstance()
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date = format.parse(time)
                ?: return ""
            val c = Calendar.getInstance()
            c.time = date
            // A date from any other year, past or future, is returned as it was given.
            if (c.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                return time
            }
            // A same-year date in the future gives a negative difference, which falls to else and
            // returns the input.
            val day = now.get(Calendar.DAY_OF_YEAR) - c.get(Calendar.DAY_OF_YEAR)
            return when (day) {
                0 -> "今天 " + formatTime(
                    c.timeInMillis,
                    "HH:mm:ss"
                )
                1 -> "昨天 " + formatTime(
                    c.timeInMillis,
                    "HH:mm:ss"
                )
                in 2..6 -> {
                    // Week numbering depends on the locale's first day of the week, so days 2 to 6
                    // back can land in a different week and return the input.
                    if (c.get(Calendar.WEEK_OF_YEAR) == now.get(Calendar.WEEK_OF_YEAR)) {
                        val weekday = c.get(Calendar.DAY_OF_WEEK)
                        // A Sunday is returned in its original form.
                        if (weekday == Calendar.SUNDAY) return time
                        return WEEKDAY_NAMES[weekday - 1] + " " + formatTime(
                            c.timeInMillis,
                            "HH:mm:ss"
                        )
                    }
                    time
                }
                else -> time
            }
        } catch (e: Exception) {
            //ignore
        }
        // Reached only after an exception, so the input comes back unchanged.
        return time
    }


    fun parseTime(timeString: String, format: String = "yyyy-MM-dd HH:mm:ss"): Long {
       return try {
           val sdf = SimpleDateFormat(format, Locale.getDefault())
           // A null parse result and an exception both return 0L.
           val date = sdf.parse(timeString) ?: return 0L
           date.time
       }catch (e: Exception) {
           e.printStackTrace()
           0L
       }

    }


}
