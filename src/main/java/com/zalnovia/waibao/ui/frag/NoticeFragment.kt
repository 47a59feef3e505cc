/*
 * Shows the user's notices in a vertical list. The data is loaded once from initView through
 * getData, because lazyLoad does nothing. Tapping a notice opens its detail_url in
 * WebViewActivity. If the notice is still unread, it also asks NoticeService to mark it read and
 * posts a NoticeEvent on the default EventBus when that succeeds.
 */
package com.zalnovia.waibao.ui.frag

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager

import com.hazz.kotlinmvp.net.BaseResponse
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.meteor.base.BaseFragment
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.NoticeListBean
import com.zalnovia.waibao.event.NoticeEvent
import com.zalnovia.waibao.service.NoticeService
import com.zalnovia.waibao.ui.act.WebViewActivity
import com.zalnovia.waibao.ui.adapter.NoticeAdapter

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.frag_notic_list.*

import org.greenrobot.eventbus.EventBus

/**
 * 消息通知
 */

class NoticeFragment:BaseFragment(){
    companion object {
        private var keyword: String?=null
        /**
         * This lives in the companion object, so all instances share one page value, and nothing
         * here changes it from "1".
         */
        private var page="1"

        fun getInstance(): NoticeFragment {
                    val sf = NoticeFragment()
                    sf.arguments = Bundle()
                    return sf
                }
    }
    override fun lazyLoad() {

    }
    override fun getLayoutId() = R.layout.frag_notic_list

    var list = ArrayList<NoticeListBean.DataBean>()
    private val linearLayoutManager by lazy {
        LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
    }

    private lateinit var noticeAdapter: NoticeAdapter

    override fun initView() {
            getData()
            noticeAdapter = NoticeAdapter(R.layout.item_list_notice, list)
            recy_notice.adapter = noticeAdapter
            recy_notice.layoutManager = linearLayoutManager
            recy_notice.itemAnimator = DefaultItemAnimator()
        noticeAdapter.setOnItemClickListener { baseQuickAdapter, view, i ->
            var bean=list[i]
            // Only is_read equal to 0 starts the mark-read request; any other value goes straight
            // to the detail screen.
            if (bean.is_read==0)NoticeService.getInstance().setreadNotice(MyApplication.user.id.toString(),list[i].record_id.toString()).subscribe(Consumer<BaseResponse<Array<Any>>>{
                LogUtils.print("标记已读")
                // The event is posted only after the request succeeds, so listeners never hear of
                // a mark that failed.
                EventBus.getDefault().post(NoticeEvent())
            },Consumer<Throwable>{
                LogUtils.print("标记未读")
            })
            // This runs right after the request starts, without waiting for it, so the screen
            // opens whether or not marking succeeds.
            startActivity(Intent(activity, WebViewActivity::class.java).putExtra("url",bean.detail_url).putExtra("title",bean.title))
        }

    }

    fun getData(){
        NoticeService.getInstance().getNoticeList(MyApplication.user.id.toString(),page).subscribe(Consumer<BaseResponse<NoticeListBean>>{
            LogUtils.print("")
            // Replaces the items, as every call asks for the same page.
            list.clear()
            list.addAll(it.data.data)
            // The adapter gets back the same list object, so list[i] in the click handler matches
            // what is shown.
            noticeAdapter.setNewData(list)
        },Consumer<Throwable>{
            LogUtils.print("")
        })
    }
}
