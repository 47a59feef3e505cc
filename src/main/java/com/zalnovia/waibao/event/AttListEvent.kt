package com.zalnovia.waibao.event

import com.zalnovia.waibao.bean.response.CateListBean

/** The attention feed's categories changed. */
class AttListEvent(val myItems: ArrayList<CateListBean>?)
