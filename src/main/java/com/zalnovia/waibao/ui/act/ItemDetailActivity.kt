/*
 * Shows the detail of one article: it reads the article id and category name from the launching
 * Intent, fetches the detail from HomeService, and fills the banner, the author row, the
 * expandable content text and the counters from the returned bean. That bean is kept in
 * itemDetailBean and shared by the follow, collect, praise, avatar and share handlers, each of
 * which does nothing until it is set. Follow, collect and praise send the same request whichever
 * state the bean holds, then restyle the view from the flag in the response. Sharing downloads
 * every banner URL on a worker thread, reports the share to the server and passes the bitmaps and
 * the article text to WXShareMultiImageHelper.
 */
package com.zalnovia.waibao.ui.act

import android.Manifest
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.ctetin.expandabletextviewlibrary.ExpandableTextView
import com.ctetin.expandabletextviewlibrary.app.LinkType
import com.liji.imagezoom.util.ImageZoom
import com.sch.share.WXShareMultiImageHelper
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.ItemDetailBean
import com.zalnovia.waibao.glide.GlideImageLoader
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.utils.GlideUtils
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener

import io.reactivex.functions.Consumer

import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

import kotlinx.android.synthetic.main.activity_item_detail.*

import me.shaohui.bottomdialog.BottomDialog

class ItemDetailActivity : BaseActivity() {

    /**
     * Holds -1 when the Intent has no "article_id" extra; initData treats that value as an error
     * and makes no request.
     */
    private var article_id: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both extras are read before super.onCreate, so anything the superclass calls from
        // onCreate already sees these values.
        article_id=intent.getIntExtra("article_id",-1)
        // A missing "cate_name" extra keeps the default label declared below.
        cate_name=intent.getStringExtra("cate_name") ?: cate_name
        super.onCreate(savedInstanceState)
    }

    override fun layoutId(): Int = R.layout.activity_item_detail


    /**
     * Shown in tv_tip by setOther, after a middle-dot prefix.
     */
    private var cate_name="栏目名称"
    /**
     * Banner image URLs, appended by setBanner; the same list feeds the banner, the zoom viewer
     * and the share download in loadImage.
     */
    val images: ArrayList<String> = ArrayList<String>()
    override fun initView() {
        StatusBarUtils.darkMode(this)
        StatusBarUtils.setPaddingSmart(this,toolBar)
        // Links, mentions and custom-rule matches in the content all go to linkClickListener,
        // which only shows a toast.
        ex_tv_content.setLinkClickListener(linkClickListener)
        ex_tv_content.setNeedSelf(true)
        ex_tv_content.setNeedAlwaysShowRight(true)

    }

    override fun initData() {
        // Without an id the error view is shown at once; the banner and the share dialog are still
        // set up below in both cases.
        if(article_id!=-1){
            getDetailForNet(article_id)
        }else{
            multipleStatusViewFind.showError()
        }
        initBanner()
        initBottomDialog()

    }

    /**
     * Each LinkType gets its own toast, and only the SELF case adds selfContent to the matched
     * text.
     */
    private val linkClickListener = ExpandableTextView.OnLinkClickListener { type, content, selfContent ->
        when (type) {
            LinkType.LINK_TYPE -> Toast.makeText(
                this@ItemDetailActivity,
                "你点击了链接 内容是：$content", Toast.LENGTH_SHORT
            ).show()
            LinkType.MENTION_TYPE -> Toast.makeText(
                this@ItemDetailActivity,
                "你点击了@用户 内容是：$content", Toast.LENGTH_SHORT
            ).show()
            LinkType.SELF -> Toast.makeText(
                this@ItemDetailActivity,
                "你点击了自定义规则 内容是：$content $selfContent", Toast.LENGTH_SHORT
            ).show()
        }
    }


    private fun initBottomDialog() {
        // Only builds the share sheet; showDialog shows it later, and this lateinit field must be
        // assigned before any share or close handler touches it.
        bottomDialog = BottomDialog.create(supportFragmentManager)
            .setViewListener { v ->
                LogUtils.print("初始化监听")
                // The buttons of the inflated dialog layout are wired here, once the dialog hands
                // over its view.
                initBottomView(v)
            }
            .setLayoutRes(R.layout.dialog_layout)
            .setDimAmount(0.4f)
            .setTag("BottomDialog")

    }

    private fun initBanner() {
        banner.setBannerStyle(2)
        // 设置图片加载器
        banner.setImageLoader(GlideImageLoader())
        // 设置动画效果
        banner.setBannerAnimation(Transformer.DepthPage)
        banner.isAutoPlay(false)
        banner.setIndicatorGravity(7)
        // A click and a long click both open the zoom viewer at the tapped position over the whole
        // images list.
        banner.setOnBannerListener(object : OnBannerListener {
            /**
             * 被点击了
             */
            override fun OnBannerClick(position: Int) {
                ImageZoom.show(this@ItemDetailActivity, position, images)

            }

            override fun OnBannerLongClick(position: Int) {
                ImageZoom.show(this@ItemDetailActivity, position, images)
            }
        })
    }

    override fun initListener() {

        // On API 23 and above, write-storage permission is requested up front when the share
        // helper reports that it is missing; 1 is the request code.
        requestStoragePermission()

        imv_share.setOnClickListener {
            showDialog()
        }


        btn_attention.setOnClickListener {
            itemDetailBean?.let {
                val member_id = MyApplication.user.id.toString()
                // Either branch sends the same attention request and restyles the button from the
                // returned isIs_attention flag. Only the branch taken when is_attention is 0 also
                // writes that flag back into the bean. The error consumer is empty, so a failed
                // request leaves the button as it was.
                if (it.is_attention==0) {
                    HomeService.instance
                        .attention(member_id, it.member_id)
                        .subscribe(Consumer { response ->
                          run {
                              if(response.data.isIs_attention){
                                  btn_attention.text="已关注"
                                  btn_attention.setTextColor(Color.parseColor("#666666"))
                                  btn_attention.setBackgroundResource(R.drawable.bg_btn_unlick)
                                  it.is_attention=1
                              }else{
                                  btn_attention.text="关注"
                                  btn_attention.setTextColor(Color.parseColor("#e65686"))
                                  btn_attention.setBackgroundResource(R.drawable.bg_btn_lick)
                                  it.is_attention=0
                              }
                          }
                        }, Consumer {

                        })
                } else {
                    HomeService.instance
                        .attention(member_id, itemDetailBean!!.member_id)
                        .subscribe(Consumer {
                            run {
                                if(it.data.isIs_attention){
                                    btn_attention.text="已关注"
                                    btn_attention.setTextColor(Color.parseColor("#666666"))
                                    btn_attention.setBackgroundResource(R.drawable.bg_btn_unlick)
                                }else{
                                    btn_attention.text="关注"
                                    btn_attention.setTextColor(Color.parseColor("#e65686"))
                                    btn_attention.setBackgroundResource(R.drawable.bg_btn_lick)
                                }
                            }
                        }, Consumer {
                        })
                }
            }
        }
        lay_collect.setOnClickListener {
            val member_id = MyApplication.user.id.toString()
            itemDetailBean?.let {
                // The counter changes by one from the number currently shown, not from the bean.
                // For example, a displayed 12 becomes 13 when the response reports collected, and
                // 11 when it does not. The bean's is_collect is updated only in the branch taken
                // when it was 0.
                if (it.is_collect==0 ) {
                    HomeService.instance
                        .collect(member_id, itemDetailBean?.id!!)
                        .subscribe(Consumer {
                            run {
                                if(it.data.isIs_collect){
                                    imv_collect.setImageResource(R.drawable.icon_start_select)
                                    tv_collect_number.text=(tv_collect_number.text.toString().toInt()+1).toString()
                                    itemDetailBean!!.is_collect=1
                                }else{
                                    imv_collect.setImageResource(R.drawable.icon_start)
                                    tv_collect_number.text=(tv_collect_number.text.toString().toInt()-1).toString()
                                    itemDetailBean!!.is_collect=0
                                }
                            }
                        }, Consumer {

                        })
                } else {
                    HomeService.instance
                        .collect(member_id, itemDetailBean?.id!!)
                        .subscribe(Consumer {
                            run {
                                if(it.data.isIs_collect){
                                    imv_collect.setImageResource(R.drawable.icon_start_select)
                                    tv_collect_number.text=(tv_collect_number.text.toString().toInt()+1).toString()
                                }else{
                                    imv_collect.setImageResource(R.drawable.icon_start)
                                    tv_collect_number.text=(tv_collect_number.text.toString().toInt()-1).toString()
                                }
                            }
                        }, Consumer {
                        })
                }
            }
        }


        lay_praise.setOnClickListener {
            val member_id = MyApplication.user.id.toString()

            itemDetailBean?.let {
                // Praise follows the same pattern as collect: the same request in both branches, a
                // ±1 change to the displayed count, and a write-back of is_praise only when it was
                // 0.
                if (it.is_praise==0) {
                    HomeService.instance
                        .praise(member_id, itemDetailBean?.id!!)
                        .subscribe(Consumer {
                            run {
                                if(it.data.isIs_praise){
                                    imv_praise.setImageResource(R.drawable.icon_minheart_select)
                                    tv_praise_number.text=(tv_praise_number.text.toString().toInt()+1).toString()
                                    itemDetailBean!!.is_praise=1
                                }else{
                                    imv_praise.setImageResource(R.drawable.icon_minheart)
                                    tv_praise_number.text=(tv_praise_number.text.toString().toInt()-1).toString()
                                    itemDetailBean!!.is_praise=0
                                }
                            }
                        }, Consumer {
                        })
                } else {
                    HomeService.instance
                        .praise(member_id, itemDetailBean?.id!!)
                        .subscribe(Consumer {
                            run {
                                if(it.data.isIs_praise){
                                    imv_praise.setImageResource(R.drawable.icon_minheart_select)
                                    tv_praise_number.text=(tv_praise_number.text.toString().toInt()+1).toString()
                                }else{
                                    imv_praise.setImageResource(R.drawable.icon_minheart)
                                    tv_praise_number.text=(tv_praise_number.text.toString().toInt()-1).toString()
                                }
                            }
                        }, Consumer {
                        })
                }

            }
        }

        imv_back.setOnClickListener {
            finish()
        }

        imv_avatar.setOnClickListener {
            // Taps are ignored until the detail has loaded.
            itemDetailBean?.let {
                // Opens the author's profile, passing the author's member_id as "operated_id".
                startActivity(Intent(this,UserDetailActivity::class.java).putExtra("operated_id",it.member_id))
            }
        }
    }


    lateinit var bottomDialog: BottomDialog

    private fun showDialog() {
        if (bottomDialog != null) {
            bottomDialog.show()
        }
    }

    @SuppressLint("SetTextI18n")
    fun getDetailForNet(article_id:Int){
        // The loading view stays up until one of the two consumers runs. A null response skips
        // filling the views but still switches to the content view, and a request error shows the
        // error view.
        multipleStatusViewFind.showLoading()
        val member_id = MyApplication.user.id.toString()
        HomeService
            .instance
            .getArticleDetail(member_id,article_id)
            .subscribe(Consumer {
                if(it!=null){
                    // The field is stored before the views are filled, because the click handlers
                    // read itemDetailBean rather than the local copy.
                    itemDetailBean=it.data
                    val itemBean=itemDetailBean!!
                    setBanner(itemBean)
                    setUserInfo(itemBean)
                    ex_tv_content.setContent(itemBean.content)
                    setOther(itemBean)
                }
                multipleStatusViewFind.showContent()
            },Consumer{
                multipleStatusViewFind.showError()
            })
    }


    private fun setBanner(itemDetailBean: ItemDetailBean) {
        // Each image path is converted to a string and added after any URLs already in images; the
        // banner is then given the whole list.
        for (it in itemDetailBean.imgs) {
            images.add(""+it.path)
        }

        banner.setImages(images)
        banner.start()
    }

    private fun setUserInfo(itemDetailBean: ItemDetailBean) {
        tv_username.text=itemDetailBean.member_nickname
        // The avatar is loaded, cropped to a circle, only when a head image is present; otherwise
        // the layout's own image stays.
        if (itemDetailBean.member_headimg != null) {
            GlideUtils.setCircleCropImage(this, itemDetailBean.member_headimg, imv_avatar)
        }
        // Only the followed state changes the colour and background; state 0 sets just the text
        // and keeps the layout's styling.
        if(itemDetailBean.is_attention==0){
            btn_attention.text="关注"
        }else{
            btn_attention.text="已关注"
            btn_attention.setTextColor(Color.parseColor("#666666"))
            btn_attention.setBackgroundResource(R.drawable.bg_btn_unlick)
        }
    }

    private fun setOther(itemDetailBean: ItemDetailBean) {
        tv_tip.text="·"+cate_name
        if(itemDetailBean.is_collect==0){
            imv_collect.setImageResource(R.drawable.icon_start)
        }else{
            imv_collect.setImageResource(R.drawable.icon_start_select)
        }
        // Server counts are written as plain integers, because the collect and praise handlers
        // parse this text back with toInt.
        tv_collect_number.text=itemDetailBean.count_collect.toString()

        if(itemDetailBean.is_praise==0){
            imv_praise.setImageResource(R.drawable.icon_minheart)
        }else{
            imv_praise.setImageResource(R.drawable.icon_minheart_select)
        }
        tv_praise_number.text=itemDetailBean.count_praise.toString()

        tv_share_number.text=itemDetailBean.count_share.toString()
    }

    private var firstClickTime:Long=0
    /**
     * -1 means there is no pending first tap; firstClickTime is the time of that tap in the
     * caller's units, compared against a window of 1000.
     */
    private var clickId:Int=-1
    //判断是否在一秒内双击同一张图片，双击则点赞
    private fun isDoubleClick(clickId:Int,systemTime:Long){
        // Trace: a tap on image 3 at 5000 stores clickId 3 and time 5000. A second tap on 3 at
        // 5800 (gap 800, within 1000) counts as a double tap and resets both fields. A second tap
        // at 6200 instead restarts the timing from 6200.
        if (this.clickId == clickId) {
            if (systemTime-firstClickTime <=1000) {
                // 双击
                LogUtils.print("双击了第 $clickId 个，图片")
                // callOnClick runs the praise listener, so a double tap sends the same praise
                // request as tapping the praise button.
                lay_praise.callOnClick()
                imv_heart.visibility= View.VISIBLE
                // The heart overlay is shown for 1000 ms and then hidden again.
                imv_heart.postDelayed({ imv_heart.visibility= View.GONE },1000)
                this.clickId=-1
                firstClickTime=0
            } else {//超过一定时间,算下一次的开始双击计时
                this.clickId=clickId
                firstClickTime=systemTime
            }
        } else {//再一次点击的是其他的按钮
            this.clickId=clickId
            firstClickTime=systemTime

        }
    }

    var itemDetailBean: ItemDetailBean? = null

    private fun initBottomView(v: View) {
        val imv_share_chat = v.findViewById<ImageView>(R.id.imv_share_chat)
        val imv_share_friend = v.findViewById<ImageView>(R.id.imv_share_friend)
        val bottomClose = v.findViewById<TextView>(R.id.bottom_close)
        imv_share_chat.setOnClickListener {
            // onEnd is called on loadImage's worker thread, not on the UI thread, after the
            // progress dialog has been cancelled.
            loadImage(object:OnLoadImageEndCallback{
                override fun onEnd(bitmapList: MutableList<Bitmap>) {
                    // Nothing is shared before the detail has loaded.
                    itemDetailBean?.let { shareToSession(bitmapList, it.content) }
                }
            })
            // The sheet is dismissed straight away, while the download continues behind the
            // progress dialog.
            if (bottomDialog != null) {
                bottomDialog.dismiss()
            }
        }

        imv_share_friend.setOnClickListener {
            loadImage(object:OnLoadImageEndCallback{
                override fun onEnd(bitmapList: MutableList<Bitmap>) {
                    itemDetailBean?.let { shareToTimeline(bitmapList, it.content) }
                }
            })
            if (bottomDialog != null) {
                bottomDialog.dismiss()
            }
        }

        bottomClose.setOnClickListener {
            if (bottomDialog != null) {
                bottomDialog.dismiss()
            }
        }
    }

    /**
     * The share is reported to the server first; shareToTimeline differs only in the helper call
     * it makes.
     */
    fun shareToSession(bitmapList: MutableList<Bitmap>,content:String){
        share(MyApplication.user.id.toString(),article_id)
        WXShareMultiImageHelper.shareToSession(this,bitmapList,content)
    }

    fun shareToTimeline(bitmapList: MutableList<Bitmap>,content:String){
        share(MyApplication.user.id.toString(),article_id)
        WXShareMultiImageHelper.shareToTimeline(this,bitmapList,content)
    }

    /**
     * Both outcomes are only logged; the share counter on screen is not changed.
     */
    private fun share(member_id:String,article_id:Int){
        HomeService
            .instance
            .share(member_id,article_id)
            .subscribe(Consumer {
                LogUtils.print("")
            },Consumer {
                LogUtils.print("")
            })
    }

    fun loadImage(callback:OnLoadImageEndCallback){
        // The progress dialog is created and shown on the calling thread, which is the UI thread
        // for the share buttons, and cancelled through runOnUiThread.
        var dialog = ProgressDialog(this)
        dialog.setMessage("正在加载图片...")
        dialog.show()
        Thread(Runnable {
            val bitmapList: MutableList<Bitmap> = ArrayList()
            // Downloads run one after another, in banner order. A URL that fails is skipped, so
            // the list can be shorter than images or empty.
            for (url in images) {
                val bitmap=returnBitMap(url)
                if(bitmap!=null){
                    bitmapList.add(bitmap)
                }
            }
            runOnUiThread { dialog.cancel() }
            callback.onEnd(bitmapList)
        }).start()

    }

    interface OnLoadImageEndCallback{
        fun onEnd(bitmapList: MutableList<Bitmap>)
    }

    /**
     * Returns null for a malformed URL. After an IOException bitmap is still unassigned, so null
     * is returned. BitmapFactory.decodeStream also returns null when the data cannot be decoded.
     */
    fun returnBitMap(url: String):Bitmap?{
        var imageUrl: URL? = null
        var bitmap: Bitmap? = null
        try {
            imageUrl = URL(url)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            return null
        }

        try {
            val conn = imageUrl!!.openConnection() as HttpURLConnection
            conn.setDoInput(true)
            conn.connect()
            val inputStream = conn.inputStream
            bitmap = BitmapFactory.decodeStream(inputStream)

            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return bitmap
    }

    private fun requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !WXShareMultiImageHelper.hasStoragePermission(this)) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }
    }


    override fun getNetData() {

    }

}
