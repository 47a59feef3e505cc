/*
 * showToast uses the application context, so it works without an activity; showCenterToast takes
 * the caller's context and centres the toast on screen.
 */
package com.zalnovia.kotlindemo.utils

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import com.zalnovia.meteor.base.MyApplication

class ToastUtils {
    companion object {
        fun showToast(msg: String?) {
            Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show()
        }

        fun showCenterToast(context: Context?, msg: String?) {
            val toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
