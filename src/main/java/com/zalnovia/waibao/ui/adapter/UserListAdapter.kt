/*
 * Fills one list row per SearchUserBean.DataBean with a nickname, two counts, a circle-cropped
 * avatar and a follow button. The button's look is first set from the item's is_attention when the
 * row is bound. After each tap it is set again from the server's answer. The tap handler reads the
 * logged-in user's id from MyApplication.user at tap time, not at bind time, and sends it with the
 * item id to HomeService.instance.attention.
 */
package com.zalnovia.waibao.ui.adapter

import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.meteor.base.MyViewHolder
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.SearchUserBean
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.utils.GlideUtils

class UserListAdapter(layoutResId: Int, data: MutableList<SearchUserBean.DataBean>?) :
    BaseQuickAdapter<SearchUserBean.DataBean, MyViewHolder>(layoutResId, data) {
    /**
     * Both arguments are nullable. If either is null, nothing is bound and a recycled row keeps
     * its previous content.
     */
    override fun convert(helper: MyViewHolder?, item: SearchUserBean.DataBean?) {
        if (item != null&&helper!=null) {
            helper.setText(R.id.tvTitle, item.nickname)
            helper.setText(R.id.tv_praise, "笔记:" + item.count_attention)
            helper.setText(R.id.tv_fans, "粉丝:" + item.count_fans)
            // The holder hands headimg to this callback, which loads it through GlideUtils as a
            // circle crop using the adapter's mContext.
            helper.setImagePath(R.id.imvIcon, object : MyViewHolder.HolderImageLoader(item.headimg) {
                override fun loadImage(iv: ImageView, path: String) {
                    GlideUtils.setCircleCropImage(mContext, path, iv);
                }
            })
            val attention = helper.getView<TextView>(R.id.tv_attention)
            // Only 0 gives the unfollowed label with bg_other_n. Any other value, for example 1 or
            // 2, gives the followed label with bg_other_p. The text colour is the same in both
            // states.
            if (item.is_attention == 0) {
                attention.text = "关注"
                attention.setTextColor(Color.parseColor("#666666"))
                attention.setBackgroundResource(R.drawable.bg_other_n)
            } else {
                attention.text = "已关注"
                attention.setTextColor(Color.parseColor("#666666"))
                attention.setBackgroundResource(R.drawable.bg_other_p)
            }
            // A new listener is set on every bind and replaces the one left by the row's previous
            // item, so a tap always acts on the item now shown.
            attention.setOnClickListener { view ->
                val user_id = MyApplication.user.id.toString()
                // Both branches make the same call and style the button from
                // response.data.is_attention, so the server's answer decides the result, not this
                // value. item.is_attention is never changed here, so later binds of this row still
                // use the stored value. Errors go to an empty handler and leave the button as it
                // was.
                if (item.is_attention == 1) {
                    HomeService.instance.attention(user_id, item.id)
                        .subscribe({ response ->
                            if (response.data.is_attention) {
                                attention.text = "已关注"
                                attention.setTextColor(Color.parseColor("#666666"))
                                attention.setBackgroundResource(R.drawable.bg_other_p)
                            } else {
                                attention.text = "关注"
                                attention.setTextColor(Color.parseColor("#666666"))
                                attention.setBackgroundResource(R.drawable.bg_other_n)
                            }
                        }, { })
                } else {
                    HomeService.instance.attention(user_id, item.id)
                        .subscribe({ response ->
                            if (response.data.is_attention) {
                                attention.text = "已关注"
                                attention.setTextColor(Color.parseColor("#666666"))
                                attention.setBackgroundResource(R.drawable.bg_other_p)
                            } else {
                                attention.text = "关注"
                                attention.setTextColor(Color.parseColor("#666666"))
                                attention.setBackgroundResource(R.drawable.bg_other_n)
                            }
                        }, { })
                }
            }
        }
    }
}
