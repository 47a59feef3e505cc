package com.zalnovia.meteor.base

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder

class MyViewHolder(view: View) : BaseViewHolder(view) {

    /**
     * Hands the image view [viewId] and the loader's path to the loader.
     */
    fun setImagePath(viewId: Int, imageLoader: HolderImageLoader): MyViewHolder {
        imageLoader.loadImage(getView(viewId), imageLoader.path)
        return this
    }

    abstract class HolderImageLoader(val path: String) {
        abstract fun loadImage(iv: ImageView, path: String)
    }
}
