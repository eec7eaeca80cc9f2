/*
 * Formats dates with a pattern in the default locale, and compares calendar days in the default
 * time zone.
 */
package com.solrotra.hjtsupervise.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期工具
 */
class DateUtil {
    companion object {

        fun parseDateToStr(date: Date, pattern: String): String =
            SimpleDateFormat(pattern, Locale.getDefault()).format(date)

        fun isSameDay(a: Date, b: Date): Boolean {
            val ca = Calendar.getInstance().apply { time = a }
            val cb = Calendar.getInstance().apply { time = b }
            // Year plus day-of-year identifies a day. For example, 31 December and 1 January of
            // the next year have the same day-of-year pair mismatch and the year differs, so they
            // are different days.
            return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR) &&
                    ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR)
        }
    }
}
