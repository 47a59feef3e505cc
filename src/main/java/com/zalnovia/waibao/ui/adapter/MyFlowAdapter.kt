/*
 * Abstract flow adapter over a nullable array of untyped items; subclasses supply the item views.
 */
package com.zalnovia.waibao.ui.adapter

import com.zalnovia.waibao.widget.autofow.FlowAdapter

abstract class MyFlowAdapter(datas: Array<Any?>?) : FlowAdapter<Any>(datas)
