/*
 * Binds each audit entry into a row of the given layout by copying its title, content and
 * create_at into three text views; a null holder or item leaves the row untouched.
 */
package com.zalnovia.waibao.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalnovia.meteor.base.MyViewHolder
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.AuditListBean

class AuditAdapter(layoutResId: Int, data: List<AuditListBean.DataBean>?) : BaseQuickAdapter<AuditListBean.DataBean, MyViewHolder>(layoutResId, data) {
    override fun convert(helper: MyViewHolder?, item: AuditListBean.DataBean?) {
        if (helper != null&&item!=null) {
            helper.setText(R.id.tv_title,item.title)
            helper.setText(R.id.tv_content,item.content)
            helper.setText(R.id.tv_date,item.create_at)
        }
    }
}
