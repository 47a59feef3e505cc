package com.zalnovia.waibao.utils

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context

object DialogUtils {

    /**
     * Shows [title] and [text] with one button that closes the dialog.
     */
    fun creatDialog(context: Context?, title: String?, text: String?): Dialog =
            AlertDialog.Builder(context).setTitle(title).setMessage(text).setPositiveButton("确定", null).show()
}
