/*
 * Converts between date text, Date and epoch milliseconds with a given pattern in the default
 * locale, giving null, empty text or 0 where the input is missing or unparseable.
 */
package com.veltebex.job.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtil {

    /**
     * 按 pattern 解析, 为空或格式不符时返回 null
     */
    fun stringToDate(str: String?, pattern: String): Date? {
        return try {
            // A null str becomes empty text, which fails to parse and lands in the catch; an
            // invalid pattern throws IllegalArgumentException, which is not caught.
            SimpleDateFormat(pattern, Locale.getDefault()).parse(str ?: "")
        } catch (e: ParseException) {
            null
        }
    }

    fun dateToString(date: Date?, pattern: String): String {
        return if (date == null) "" else SimpleDateFormat(pattern, Locale.getDefault()).format(date)
    }

    /**
     * 毫秒数, 解析不了时为 0
     */
    fun stringToLong(str: String?, pattern: String): Long {
        // A result of 0 can't tell a failed parse apart from the epoch itself.
        return stringToDate(str, pattern)?.time ?: 0
    }

    fun longToString(time: Long, pattern: String): String {
        return dateToString(Date(time), pattern)
    }
}
