/*
 * Reads and writes strings in one private preferences file. A null context throws, a stored null
 * reads back as the default, and putString saves asynchronously with apply.
 */
package com.zalnovia.waibao.utils

import android.content.Context

object SharedPreferencesUtils {
    private const val FILE_NAME = "waibao"

    fun getString(context: Context?, key: String, default: String): String =
            context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).getString(key, default) ?: default

    fun putString(context: Context?, key: String, value: String?) {
        context!!.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply()
    }
}
