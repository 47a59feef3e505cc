/*
 * An ImageView whose liked state and icon always change together through setLike and setUnlike. A
 * tap flips the state and then reports the new value to the listener.
 */
package com.zalnovia.waibao.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.zalnovia.waibao.R

/**
 * A heart that a tap turns on or off, reporting the new state.
 */
class ThumbUpView(context: Context, attrs: AttributeSet?) : ImageView(context, attrs) {

    private var liked = false
    private var onThumbUp: ((Boolean) -> Unit)? = null

    init {
        // Starts unliked; setLike or setUnlike called from code change the icon without notifying
        // the listener.
        setUnlike()
        setOnClickListener {
            if (liked) setUnlike() else setLike()
            onThumbUp?.invoke(liked)
        }
    }

    fun setLike() {
        liked = true
        setImageResource(R.drawable.icon_minheart_select)
    }

    fun setUnlike() {
        liked = false
        setImageResource(R.drawable.icon_minheart)
    }

    fun setOnThumbUp(listener: (Boolean) -> Unit) {
        onThumbUp = listener
    }
}
