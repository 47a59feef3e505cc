/*
 * Forwards notice-list, unread-count, audit-list, mark-read and update-check requests to
 * RetrofitManager.myService, adding SchedulerUtils.ioToMain to each. The calls keep no state, so
 * they can be made in any order, and the companion hands out one shared instance.
 */
package com.zalnovia.waibao.service

import com.hazz.kotlinmvp.net.BaseResponse
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.kotlindemo.rx.scheduler.SchedulerUtils
import com.zalnovia.waibao.bean.response.AuditListBean
import com.zalnovia.waibao.bean.response.IsUpdateBean
import com.zalnovia.waibao.bean.response.NoreadcountBean
import com.zalnovia.waibao.bean.response.NoticeListBean
import io.reactivex.Observable

/**
 * page and record_id are Strings here, so callers must convert numeric values first; isUpdate is
 * the only call that takes no member_id.
 */
class NoticeService {
    //获取通知列表
    fun getNoticeList(member_id: String,page:String): Observable<BaseResponse<NoticeListBean>> = RetrofitManager.myService
            .getNoticeList(member_id,page)
            .compose(SchedulerUtils.ioToMain())


    //获取未读消息数
    fun getNoreadcount(member_id: String): Observable<BaseResponse<NoreadcountBean>> = RetrofitManager.myService
            .getNoreadcount(member_id)
            .compose(SchedulerUtils.ioToMain())


    //获取审核通知列表
    fun getAuditList(member_id: String,page:String): Observable<BaseResponse<AuditListBean>> = RetrofitManager.myService
            .getAuditList(member_id,page)
            .compose(SchedulerUtils.ioToMain())

    //设置已读通知
    fun setreadNotice(member_id: String,record_id:String): Observable<BaseResponse<Array<Any>>> = RetrofitManager.myService
            .setreadNotice(member_id,record_id)
            .compose(SchedulerUtils.ioToMain())

    //是否更新
    fun isUpdate(version: String,type:String): Observable<BaseResponse<IsUpdateBean>> = RetrofitManager.myService
            .isUpdate(version,type)
            .compose(SchedulerUtils.ioToMain())






    //单例
    companion object {
        // Without this name, the property getter and getInstance() below would have the same JVM
        // signature.
        @get:JvmName("instance")
        val instance: NoticeService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            // A SYNCHRONIZED lazy builds this only once, even when several threads ask for it at
            // the same time.
            NoticeService()
        }

        fun getInstance() = instance
    }


}
