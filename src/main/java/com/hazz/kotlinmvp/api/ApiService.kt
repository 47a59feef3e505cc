package com.hazz.kotlinmvp.api

import com.hazz.kotlinmvp.net.BaseResponse
import com.zalnovia.waibao.api.WXErrorBean
import com.zalnovia.waibao.api.WXTokenBean
import com.zalnovia.waibao.api.WXUserBean
import com.zalnovia.waibao.bean.response.AttentionBean
import com.zalnovia.waibao.bean.response.AuditListBean
import com.zalnovia.waibao.bean.response.CateListBean
import com.zalnovia.waibao.bean.response.CollectBean
import com.zalnovia.waibao.bean.response.IsUpdateBean
import com.zalnovia.waibao.bean.response.ItemDetailBean
import com.zalnovia.waibao.bean.response.ItemListBean
import com.zalnovia.waibao.bean.response.LoginUserBean
import com.zalnovia.waibao.bean.response.NoreadcountBean
import com.zalnovia.waibao.bean.response.NoticeListBean
import com.zalnovia.waibao.bean.response.PraiseBean
import com.zalnovia.waibao.bean.response.SearchHotBean
import com.zalnovia.waibao.bean.response.SearchUserBean
import com.zalnovia.waibao.bean.response.ShareBean

import io.reactivex.Observable

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * des:路由配置
 */
interface ApiService {
    /**
     *
     * 微信请求
     * */

    //直接登录
    @FormUrlEncoded
    @POST("weixin/login")
    fun login(@Field("openid") openid:String, @Field("nickname")nickname:String, @Field("headimg")headimg:String, @Field("unionid")unionid:String, @Field("sex")sex:String, @Field("registration_id")registration_id:String): Observable<BaseResponse<LoginUserBean>>
    //微信登录
    @GET("sns/oauth2/access_token")
    fun getAccessToken(@Query("appid") appid:String, @Query("secret")secret:String, @Query("code")code:String, @Query("grant_type")grant_type:String): Observable<WXTokenBean>
    //测试登录
    @FormUrlEncoded
    @POST("test/login")
    fun testLogin(@Field("account") account:String, @Field("pwd")pwd:String): Observable<BaseResponse<LoginUserBean>>
    ///sns/oauth2/refresh_token 刷新或续期access_token使用
    @GET("sns/oauth2/refresh_token")
    fun getRefreshToken(@Query("appid") appid: String, @Query("grant_type") grant_type: String, @Query("refresh_token") refresh_token: String): Observable<WXTokenBean>

    //检查access_token有效性
    @GET("sns/auth")
    fun getAuthToken(@Query("access_token") access_token: String, @Query("openid") openid: String): Observable<WXErrorBean>

    //获取用户信息
    @GET("sns/userinfo")
    fun getUserInfo(@Query("access_token") access_token: String, @Query("openid") openid: String, @Query("lang") lang:String):Observable<WXUserBean>




    /**
     *
     * 样本请求
     * */

    //切换分组
    @FormUrlEncoded
    @POST("index/catelist")
    fun getCateList(@Field("member_id") member_id: String ): Observable<BaseResponse<List<CateListBean>>>

    //样本列表
    @FormUrlEncoded
    @POST("index/articlelist")
    fun getArticleList(@Field("member_id") member_id: String,@Field("cate_id") cate_id: String,@Field("is_attention") is_attention: String,@Field("page") page: Int ): Observable<BaseResponse<ItemListBean>>

    //样本明细
    @FormUrlEncoded
    @POST("index/articledetail")
    fun getArticleDetail(@Field("member_id") member_id: String,@Field("article_id") article_id: Int): Observable<BaseResponse<ItemDetailBean>>
    //热门搜索
    @FormUrlEncoded
    @POST("index/searchhot")
    fun searchhot(@Field("member_id") member_id: String): Observable<BaseResponse<List<SearchHotBean>>>
    //搜索样本
    @FormUrlEncoded
    @POST("index/searcharticle")
    fun searcharticle(@Field("member_id") member_id: String,@Field("keyword") keyword: String): Observable<BaseResponse<ItemListBean>>
    //搜索用户
    @FormUrlEncoded
    @POST("index/searchmember")
    fun searchmember(@Field("member_id") member_id: String,@Field("keyword") keyword: String,@Field("page") page: String): Observable<BaseResponse<SearchUserBean>>
    //关注和取消
    @FormUrlEncoded
    @POST("index/attention")
    fun attention(@Field("member_id") member_id: String,@Field("operated_id") operated_id: Int): Observable<BaseResponse<AttentionBean>>
    //点赞和取消
    @FormUrlEncoded
    @POST("index/praise")
    fun praise(@Field("member_id") member_id: String,@Field("article_id")  article_id: Int): Observable<BaseResponse<PraiseBean>>
    //收藏和取消
    @FormUrlEncoded
    @POST("index/collect")
    fun collect(@Field("member_id") member_id: String,@Field("article_id")  article_id: Int): Observable<BaseResponse<CollectBean>>
    //分享
    @FormUrlEncoded
    @POST("index/share")
    fun share(@Field("member_id") member_id: String,@Field("article_id")  article_id: Int): Observable<BaseResponse<ShareBean>>

    //我的发布列表
    @FormUrlEncoded
    @POST("index/mypublish")
    fun getMyPubLish(@Field("member_id") member_id: String,@Field("operated_id")  operated_id: String,@Field("page")  page: String): Observable<BaseResponse<ItemListBean>>
    //我的点赞列表
    @FormUrlEncoded
    @POST("index/mypraise")
    fun getMyPraiseLish(@Field("member_id") member_id: String,@Field("operated_id")  operated_id: String,@Field("page")  page: String): Observable<BaseResponse<ItemListBean>>
    //我的收藏列表
    @FormUrlEncoded
    @POST("index/mycollect")
    fun getMyCollectLish(@Field("member_id") member_id: String,@Field("operated_id")  operated_id: String,@Field("page")  page: String): Observable<BaseResponse<ItemListBean>>
    //关注列表
    @FormUrlEncoded
    @POST("index/attentionlist")
    fun getAttentionList(@Field("member_id") member_id: String,@Field("operated_id")  operated_id: String,@Field("page")  page: String): Observable<BaseResponse<SearchUserBean>>
    //粉丝列表
    @FormUrlEncoded
    @POST("index/fanslist")
    fun getFansList(@Field("member_id") member_id: String,@Field("operated_id")  operated_id: String): Observable<BaseResponse<SearchUserBean>>

    //成员信息
    @FormUrlEncoded
    @POST("index/savecateinfo")
    fun savCateInfo(@Field("member_id") member_id: String,@Field("data[]") datas: ArrayList<ArrayList<String>>): Observable<BaseResponse<Array<Any>>>
    //成员信息
    @FormUrlEncoded
    @POST("index/memberdetail")
    fun memberdetail(@Field("member_id") member_id: String,@Field("operated_id") operated_id: Int): Observable<BaseResponse<LoginUserBean>>


    /**
     *
     * 通知信息请求
     * */
    //获取成员尚未阅读消息条数(红点)
    @FormUrlEncoded
    @POST("notice/noreadcount")
    fun getNoreadcount(@Field("member_id") member_id: String): Observable<BaseResponse<NoreadcountBean>>
    //获取官方公告列表
    @FormUrlEncoded
    @POST("notice/noticelist")
    fun getNoticeList(@Field("member_id") member_id: String,@Field("page")page: String): Observable<BaseResponse<NoticeListBean>>
    //将官方公告标记为已读
    @FormUrlEncoded
    @POST("notice/setread")
    fun setreadNotice(@Field("member_id") member_id: String,@Field("record_id")record_id: String): Observable<BaseResponse<Array<Any>>>
    //获取成员审核通知列表
    @FormUrlEncoded
    @POST("notice/auditlist")
    fun getAuditList(@Field("member_id") member_id: String,@Field("page")page: String): Observable<BaseResponse<AuditListBean>>



    /**
     *
     * 更新请求
     * */

    //检测是否需要更新
    @FormUrlEncoded
    @POST("index/isupdate")
    fun isUpdate( @Field("version") version: String,@Field("type")type: String): Observable<BaseResponse<IsUpdateBean>>

    /**
     *
     * 发布请求
     * */
    //发布
    @FormUrlEncoded
    @POST("publish/publish")
    fun publish(@Field("member_id") member_id: String,@Field("cate_id") cate_id: String,@Field("content") content: String,@Field("img_ids") img_ids: String): Observable<BaseResponse<Array<Any>>>



    /**
     *
     * 上传接口
     * */
    // 上传图片
    @Multipart
    @POST
    fun uploadFile(@Url url:String, @Part("file") file: RequestBody): Observable<ResponseBody>

    // 上传图片List
    @Multipart
    @POST
    fun uploadFileList(@Url url:String, @Part("file") file: RequestBody): Observable<ResponseBody>

}
