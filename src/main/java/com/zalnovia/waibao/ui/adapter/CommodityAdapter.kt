/*
 * Binds feed items into cards: an image scaled from the thumbnail's aspect ratio, text fields, an
 * avatar that opens the user detail screen, and a thumb-up control. Tapping the thumb-up changes
 * the shown count by one in place and then sends a praise request for the item id; the response is
 * ignored, so the count is never reread from the server.
 */
package com.zalnovia.waibao.ui.adapter

import android.annotation.SuppressLint
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hazz.kotlinmvp.glide.GlideApp
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.meteor.base.MyViewHolder
import com.zalnovia.meteor.base.MyViewHolder.HolderImageLoader
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.ItemListBean
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.ui.act.UserDetailActivity
import com.zalnovia.waibao.utils.DisplayUtils
import com.zalnovia.waibao.utils.GlideUtils
import com.zalnovia.waibao.widget.ThumbUpView

class CommodityAdapter(layoutResId: Int, data: List<ItemListBean.ItemBean>?) : BaseQuickAdapter<ItemListBean.ItemBean, MyViewHolder>(layoutResId, data) {


    /**
     * Ids equal the adapter position, so an item's id changes whenever rows are inserted or
     * removed before it.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun convert(helper: MyViewHolder?, item: ItemListBean.ItemBean?) {
        val tpv_thumb = helper?.getView<ThumbUpView>(R.id.tpv)
        // Both thumbnail dimensions must be present; if either is null, no image request is made
        // for this bind.
        val imgs_thumb_height=item?.imgs?.thumb_height?.toDouble()
        val imgs_thumb_width=item?.imgs?.thumb_width?.toDouble()
        if (item?.imgs != null&&imgs_thumb_height!=null&&imgs_thumb_width!=null) {

            //求出图片比例
            val ratio = imgs_thumb_width / imgs_thumb_height
            //获取屏幕一半的宽
           val scrWidth=DisplayUtils.getScreenWidth(MyApplication.activities.peek()) /2

            // The height keeps the thumbnail's proportions at half width: a 400x800 thumbnail
            // gives a ratio of 0.5, so a reported width of 1080 yields a 540 by 1080 target.
            val scrHeight=scrWidth/ratio

            helper?.setImagePath(R.id.imv_commodity, object : HolderImageLoader(item.imgs.thumb_path) {
                override fun loadImage(iv: ImageView, path: String) {
                    GlideApp.with(mContext)
                            .load(path)
                            .placeholder(R.drawable.ic_boxing_default_image)
                            .override(scrWidth, scrHeight.toInt())
                            .into(iv)
                }
            })
        }




        if (helper != null&&item!=null) {
            helper.setText(R.id.tv_content, item?.content)
            helper.setText(R.id.tv_nickname, item?.member_nickname)
            helper.setText(R.id.tpv_count, item?.count_praise.toString())
            // Only an is_praise of 1 shows as liked; any other value, including null, shows as
            // unliked.
            if (item?.is_praise == 1) {
                tpv_thumb?.setLike()
            } else {
                tpv_thumb?.setUnlike()
            }
            if (item?.member_headimg != null) {
                helper.setImagePath(R.id.imv_avatar, object : HolderImageLoader(item.member_headimg) {
                    override fun loadImage(iv: ImageView, path: String) {
                        GlideUtils.setCircleCropImage(mContext, path, iv)
                    }
                })
            }
            //查看用户详情
            val iv_user_avatar = helper.getView<ImageView>(R.id.imv_avatar)
            iv_user_avatar?.setOnClickListener {
                mContext.startActivity(Intent(mContext,UserDetailActivity::class.java).putExtra("operated_id",item.member_id))
            }
        }

        tpv_thumb?.setOnThumbUp { liked ->
                   if (liked) {
                       val tpv_count = helper?.getView<TextView>(R.id.tpv_count)
                       val likeCount = Integer.parseInt(tpv_count!!.text.toString()) + 1
                       helper!!.setText(R.id.tpv_count, likeCount.toString() )
                       // Liking and unliking both send the same praise call with the item id.
                       praise(item?.id!!)
                   } else {
                       val tpv_count = helper?.getView<TextView>(R.id.tpv_count)
                       val likeCount = Integer.parseInt(tpv_count!!.text.toString()) - 1
                       helper!!.setText(R.id.tpv_count,  likeCount.toString())
                       praise(item?.id!!)
                   }
                //前端数据添加 后台进行数据库处理
               }
    }

    /**
     * The success and error handlers are empty, so a failed request still leaves the locally
     * changed count on screen.
     */
    @SuppressLint("CheckResult")
    fun praise(article_id: Int) {
        HomeService.instance
                .praise(MyApplication.user.id.toString(), article_id)
                .subscribe({ t -> }, { throwable -> })
    }
}
