package com.zalnovia.waibao.service

import com.hazz.kotlinmvp.net.BaseResponse
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.kotlindemo.rx.scheduler.SchedulerUtils
import com.zalnovia.waibao.bean.response.AttentionBean
import com.zalnovia.waibao.bean.response.CateListBean
import com.zalnovia.waibao.bean.response.CollectBean
import com.zalnovia.waibao.bean.response.ItemDetailBean
import com.zalnovia.waibao.bean.response.ItemListBean
import com.zalnovia.waibao.bean.response.LoginUserBean
import com.zalnovia.waibao.bean.response.PraiseBean
import com.zalnovia.waibao.bean.response.SearchUserBean
import com.zalnovia.waibao.bean.response.ShareBean
import io.reactivex.Observable
import java.util.ArrayList

/**
 * Stateless wrappers over RetrofitManager.myService. Each call forwards its arguments unchanged
 * and only adds the shared ioToMain transformer, so every caller gets the same threading.
 * Parameter types differ between calls. getArticleList takes its cate_id as a String, while
 * article_id is an Int everywhere. page is an Int for getArticleList but a String for the
 * publish, collect, praise and attention lists. operated_id is an Int for attention and
 * getMemberDetail but a String elsewhere. Callers must convert to the type each call expects.
 */
class HomeService {

    //获取类别列表
    fun getCateList(member_id: String): Observable<BaseResponse<List<CateListBean>>> = RetrofitManager.myService
            .getCateList(member_id)
            .compose(SchedulerUtils.ioToMain())


    //保存类别列表
    fun saveCateList(member_id: String, list: ArrayList<ArrayList<String>>): Observable<BaseResponse<Array<Any>>> = RetrofitManager.myService
            .savCateInfo(member_id, list)
            .compose(SchedulerUtils.ioToMain())

    //获取文章列表
    fun getArticleList(member_id: String, cate_id: String, is_attention: String, page: Int): Observable<BaseResponse<ItemListBean>> = RetrofitManager.myService
            .getArticleList(member_id, cate_id, is_attention, page)
            .compose(SchedulerUtils.ioToMain())

    //获取文章详情
    fun getArticleDetail(member_id: String, article_id: Int): Observable<BaseResponse<ItemDetailBean>> = RetrofitManager.myService
            .getArticleDetail(member_id, article_id)
            .compose(SchedulerUtils.ioToMain())


    //文章点赞
    fun praise(member_id: String, article_id: Int): Observable<BaseResponse<PraiseBean>> = RetrofitManager.myService
            .praise(member_id, article_id)
            .compose(SchedulerUtils.ioToMain())


    //分享
    fun share(member_id: String, article_id: Int): Observable<BaseResponse<ShareBean>> = RetrofitManager.myService
            .share(member_id, article_id)
            .compose(SchedulerUtils.ioToMain())


    //关注
    fun attention(member_id: String, operated_id: Int): Observable<BaseResponse<AttentionBean>> = RetrofitManager.myService
            .attention(member_id, operated_id)
            .compose(SchedulerUtils.ioToMain())

    //收藏
    fun collect(member_id: String, article_id: Int): Observable<BaseResponse<CollectBean>> = RetrofitManager.myService
            .collect(member_id, article_id)
            .compose(SchedulerUtils.ioToMain())

    //我的发布
    fun getMyPubLish(member_id: String, operated_id: String, page: String): Observable<BaseResponse<ItemListBean>> = RetrofitManager.myService
            .getMyPubLish(member_id, operated_id, page)
            .compose(SchedulerUtils.ioToMain())

    //我的收藏
    fun getMyCollectLish(member_id: String, operated_id: String, page: String): Observable<BaseResponse<ItemListBean>> = RetrofitManager.myService
            .getMyCollectLish(member_id, operated_id, page)
            .compose(SchedulerUtils.ioToMain())

    //我的点赞
    fun getMyPraiseLish(member_id: String, operated_id: String, page: String): Observable<BaseResponse<ItemListBean>> = RetrofitManager.myService
            .getMyPraiseLish(member_id, operated_id, page)
            .compose(SchedulerUtils.ioToMain())

    //获取个人详情
    fun getMemberDetail(member_id: String, operated_id: Int): Observable<BaseResponse<LoginUserBean>> = RetrofitManager.myService
            .memberdetail(member_id, operated_id)
            .compose(SchedulerUtils.ioToMain())


    //粉丝列表
    fun getFansList(member_id: String, operated_id: String): Observable<BaseResponse<SearchUserBean>> = RetrofitManager.myService
            .getFansList(member_id, operated_id)
            .compose(SchedulerUtils.ioToMain())

    //关注列表
    fun getAttentionList(member_id: String, operated_id: String, page: String): Observable<BaseResponse<SearchUserBean>> = RetrofitManager.myService
            .getAttentionList(member_id, operated_id, page)
            .compose(SchedulerUtils.ioToMain())





    //单例
    companion object {
        // Built on first access under a lock, so threads racing on first use still share one
        // object. Sharing is harmless because the class holds no fields; member_id is passed on
        // every call instead of being cached.
        @get:JvmName("instance")
        val instance: HomeService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            HomeService()
        }

        fun getInstance() = instance
    }


}
