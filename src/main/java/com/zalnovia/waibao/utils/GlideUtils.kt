/*
 * Loads images through the generated GlideApp API and shows a default placeholder until each load
 * finishes; setCircleCropImage also crops the result to a circle.
 */
package com.zalnovia.waibao.utils

import android.content.Context
import android.widget.ImageView
import com.hazz.kotlinmvp.glide.GlideApp
import com.zalnovia.waibao.R

object GlideUtils {

    fun setImage(context: Context, path: String?, iv: ImageView) {
        GlideApp.with(context).load(path).placeholder(R.drawable.ic_boxing_default_image).into(iv)
    }

    fun setCircleCropImage(context: Context, path: String?, iv: ImageView) {
        GlideApp.with(context).load(path).placeholder(R.drawable.ic_boxing_default_image).circleCrop().into(iv)
    }
}
