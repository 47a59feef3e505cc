/*
 * A lazily created singleton that wraps three search endpoints of RetrofitManager.myService: hot
 * searches, member search and article search. Each method returns the remote Observable composed
 * with SchedulerUtils.ioToMain, so callers only subscribe to it.
 */
package com.zalnovia.waibao.service

import com.hazz.kotlinmvp.net.BaseResponse
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.kotlindemo.rx.scheduler.SchedulerUtils
import com.zalnovia.waibao.bean.response.ItemListBean
import com.zalnovia.waibao.bean.response.SearchHotBean
import com.zalnovia.waibao.bean.response.SearchUserBean

import io.reactivex.Observable

class SearchService {
    companion object {
        /**
         * Renaming the getter to instance keeps it from clashing at the JVM level with
         * getInstance(), which would otherwise share the signature getInstance(). The SYNCHRONIZED
         * lazy builds one instance on first access, even under concurrent calls.
         */
        @get:JvmName("instance")
        val instance: SearchService by lazy(mode=LazyThreadSafetyMode.SYNCHRONIZED){SearchService()}

        fun getInstance() = instance
    }

    fun searchHot(): Observable<BaseResponse<List<SearchHotBean>>> {
        return RetrofitManager.myService.searchhot("")
            .compose(SchedulerUtils.ioToMain<BaseResponse<List<SearchHotBean>>>())
    }

    /**
     * page is sent as text, so callers pass page numbers already formatted as strings.
     */
    fun searchUserList(id:String, keyword: String, page: String): Observable<BaseResponse<SearchUserBean>> {
        return RetrofitManager.myService.searchmember(id,keyword,page)
            .compose(SchedulerUtils.ioToMain<BaseResponse<SearchUserBean>>())
    }

    fun searcharticle(id: String, keyword: String): Observable<BaseResponse<ItemListBean>> {
        return RetrofitManager.myService.searcharticle(id,keyword)
            .compose(SchedulerUtils.ioToMain<BaseResponse<ItemListBean>>())
    }
}
