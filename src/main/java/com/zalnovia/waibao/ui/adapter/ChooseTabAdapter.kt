/*
 * Fills each category tab row by setting the tab title text to the item's cate_name; binding
 * returns early, leaving the row unchanged, when the item or holder is null.
 */
package com.zalnovia.waibao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalnovia.meteor.base.MyViewHolder
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.CateListBean

class ChooseTabAdapter(layoutResId: Int, data: List<CateListBean>?) : BaseQuickAdapter<CateListBean, MyViewHolder>(layoutResId, data) {
    override fun convert(helper: MyViewHolder?, item: CateListBean?) {
        item?:return
        helper?:return
        helper.setText(R.id.tv_tab_title, item.cate_name)
    }

}
