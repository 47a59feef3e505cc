/*
 * Logs at info level with a default tag; a null message prints as "null".
 */
package com.zalnovia.kotlindemo.utils

import android.util.Log

class LogUtils {
    companion object {
        private const val TAG = "waibao"

        fun print(msg: String?) = print(TAG, msg)

        fun print(tag: String, msg: String?) {
            Log.i(tag, "" + msg)
        }
    }
}
