/*
 * Carries one CateListBean, fixed at construction.
 */
package com.zalnovia.waibao.event

import com.zalnovia.waibao.bean.response.CateListBean

class ChooseTabEvent(val cateListBean: CateListBean)
