/*
 * Uses reflection to clear View references kept in private fields of the system InputMethodManager
 * when those views belong to a given Context, so that Context can be garbage collected. Fields are
 * checked one at a time in a fixed order.
 */
package com.zalnovia.meteor.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.lang.reflect.Field

/**
 * 修复InputMethodManager持有Context引用导致的内存泄漏
 */
object CleanLeakUtils {
    fun fixInputMethodManagerLeak(destContext: Context?) {
        if (destContext == null) {
            return
        }
        val imm = destContext.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        val arr = arrayOf("mCurRootView", "mServedView", "mNextServedView")
        var f: Field? = null
        var obj_get: Any? = null
        for (param in arr) {
            try {
                f = imm.javaClass.getDeclaredField(param)
                if (!f.isAccessible) {
                    f.isAccessible = true
                }
                obj_get = f.get(imm)
                if (obj_get is View) {
                    if (obj_get.context === destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
                        f[imm] = null // 置空，破坏掉path to gc节点
                    } else {
                        // A View from any other Context ends the method at once, so fields later
                        // in the list are left unchecked.
                        return
                    }
                }
            } catch (t: Throwable) {
                t.printStackTrace()
            }
        }
    }
}
