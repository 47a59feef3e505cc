/*
 * Abstract flow-layout adapter typed to hot search entries; subclasses supply the item views.
 */
package com.zalnovia.waibao.ui.adapter

import com.zalnovia.waibao.bean.response.SearchHotBean
import com.zalnovia.waibao.widget.autofow.FlowAdapter
import java.util.ArrayList

abstract class HotFlowAdapter(datas: ArrayList<SearchHotBean>) : FlowAdapter<SearchHotBean>(datas)
