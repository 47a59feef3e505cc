/*
 * Binds notice rows with a cover image, a title and a creation date passed through
 * AppDateMgr.parseYyyyMmDd; binding stops early when the holder or item is null.
 */
package com.zalnovia.waibao.ui.adapter

import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalnovia.meteor.base.MyViewHolder
import com.zalnovia.meteor.base.MyViewHolder.HolderImageLoader
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.NoticeListBean
import com.zalnovia.waibao.utils.AppDateMgr
import com.zalnovia.waibao.utils.GlideUtils

class NoticeAdapter(layoutResId: Int, data: List<NoticeListBean.DataBean>?) : BaseQuickAdapter<NoticeListBean.DataBean, MyViewHolder>(layoutResId, data) {
    override fun convert(helper: MyViewHolder?, item: NoticeListBean.DataBean?) {
        helper?:return
        item?:return
        helper.setImagePath(R.id.imv_image,object :HolderImageLoader(item.cover){
            override fun loadImage(iv: ImageView ,path: String) {
                // The cover view is shown only for a non-empty path; an empty path sets it to
                // GONE, so the row collapses instead of leaving a blank image slot.
                if (path!=""){
                    iv.visibility=View.VISIBLE
                    GlideUtils.setImage(mContext, path, iv)
                }else{
                    iv.visibility=View.GONE
                }
            }

        })
        helper.setText(R.id.tv_title, item.title)
        helper.setText(R.id.tv_date, AppDateMgr.parseYyyyMmDd(item.create_at))
    }

}
