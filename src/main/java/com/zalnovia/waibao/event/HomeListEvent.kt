package com.zalnovia.waibao.event

import com.zalnovia.waibao.bean.response.CateListBean

/** The home feed's categories changed. */
class HomeListEvent(val myItems: ArrayList<CateListBean>)
