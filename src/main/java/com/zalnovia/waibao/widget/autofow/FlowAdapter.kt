package com.zalnovia.waibao.widget.autofow

import android.view.View

/**
 * The items of an AutoFlowLayout; the subclass makes each one's view.
 */
abstract class FlowAdapter<T>(private val datas: List<T?>?) {

    constructor(datas: Array<T?>?) : this(datas?.toList())

    fun getCount(): Int = datas?.size ?: 0

    abstract fun getView(position: Int): View
}
