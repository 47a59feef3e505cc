package com.zalnovia.waibao.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

object AppDateMgr {

    /**
     * "2019-05-06 12:30:00" -> "2019-05-06"; text that is not such a date comes back as it is.
     */
    fun parseYyyyMmDd(date: String?): String {
        if (date == null) return ""
        return try {
            val parsed = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(date)
            SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(parsed)
        } catch (e: ParseException) {
            date
        }
    }
}
