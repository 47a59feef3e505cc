/*
 * Returns the default display's width in pixels, as reported by the activity's window manager.
 */
package com.zalnovia.waibao.utils

import android.app.Activity
import android.util.DisplayMetrics

object DisplayUtils {

    fun getScreenWidth(activity: Activity): Int {
        val metrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }
}
