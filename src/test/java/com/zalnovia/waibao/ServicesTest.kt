/*
 * Calls each service singleton the screens use, plus WXService and the upload callbacks, against
 * the server started before every test. It checks both the answers and the server state those
 * calls change. await subscribes as a screen would and idles the main looper until a value or an
 * error arrives. Toggle checks compare with a value read first and then toggle twice, so their
 * outcome does not depend on the starting state or on test order.
 */
package com.zalnovia.waibao

import android.os.Looper
import com.hazz.kotlinmvp.api.UrlConstant
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.meteor.base.Constants
import com.zalnovia.waibao.api.FileUpCallBack
import com.zalnovia.waibao.api.ListFileUpCallBack
import com.zalnovia.waibao.api.WXErrorBean
import com.zalnovia.waibao.api.WXTokenBean
import com.zalnovia.waibao.api.WXUserBean
import com.zalnovia.waibao.bean.request.LoginReqBean
import com.zalnovia.waibao.bean.response.FileUpdataBean
import com.zalnovia.waibao.service.HomeService
import com.zalnovia.waibao.service.LoginService
import com.zalnovia.waibao.service.NoticeService
import com.zalnovia.waibao.service.SearchService
import com.zalnovia.waibao.service.WXService
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.HttpException

/** The services of service/ and WXService, through RetrofitManager to the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class ServicesTest {

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    /** Subscribes as the screens do and runs the main looper until the answer (or error) arrives. */
    private fun <T> await(observable: Observable<T>): Result<T> {
        var result: Result<T>? = null
        observable.subscribe({ result = Result.success(it) }, { result = Result.failure(it) })
        TestSupport.idleUntil("the answer") { result != null }
        return result!!
    }

    @Test
    fun loginChecksTheAccountAndWeixinLoginFindsOrCreatesTheMember() {
        // The right password returns member 1 and a non-empty token. A wrong one fails with HTTP
        // 400, which arrives as an HttpException.
        val ok = await(LoginService.getInstance().testLogin("test", "123456")).getOrThrow()
        assertEquals(1, ok.data.getId())
        assertTrue(ok.token.isNotEmpty())
        val refused = await(LoginService.instance.testLogin("test", "wrong")).exceptionOrNull()
        assertEquals(400, (refused as HttpException).code())

        val request = LoginReqBean().apply {
            openid = "o-services"; nickname = "微信新人"; headimg = ""; unionid = "u1"; sex = "1"; registration_id = ""
        }
        val first = await(LoginService.instance.login(request)).getOrThrow().data
        assertEquals("微信新人", first.nickname)
        // A second login with the same openid returns the same member, so the member is created
        // only once.
        assertEquals(first.id, await(LoginService.instance.login(request)).getOrThrow().data.id)
    }

    @Test
    fun feedPagesAndTogglesComeBackFromTheServer() {
        val home = HomeService.getInstance()
        // 9 posts, newest id first, 6 per page: page 1 holds ids 9 to 4 and page 2 holds ids 3 to
        // 1.
        val page1 = await(home.getArticleList("1", "1", "0", 1)).getOrThrow().data
        val page2 = await(home.getArticleList("1", "1", "0", 2)).getOrThrow().data
        assertEquals(9, page1.total_count)
        assertEquals(listOf(9, 8, 7, 6, 5, 4), page1.data.map { it.id })
        assertEquals(listOf(3, 2, 1), page2.data.map { it.id })
        // With "1" as the third argument, only posts by members 2 or 3 may appear.
        val followed = await(home.getArticleList("1", "1", "1", 1)).getOrThrow().data.data
        assertTrue(followed.isNotEmpty() && followed.all { it.member_id == 2 || it.member_id == 3 })

        val before = await(home.getArticleDetail("6", 8)).getOrThrow().data
        // Praise toggles. If is_praise was 0 it becomes praised and the count rises by one;
        // otherwise the count falls by one. For example, an unpraised post with 4 praises goes to
        // 5, and the second call undoes the change.
        val praised = await(home.praise("6", 8)).getOrThrow().data.isIs_praise
        assertEquals(before.is_praise == 0, praised)
        assertEquals(before.count_praise + if (praised) 1 else -1, await(home.getArticleDetail("6", 8)).getOrThrow().data.count_praise)
        assertEquals(!praised, await(home.praise("6", 8)).getOrThrow().data.isIs_praise)
        val collected = await(home.collect("6", 8)).getOrThrow().data.isIs_collect
        assertEquals(!collected, await(home.collect("6", 8)).getOrThrow().data.isIs_collect)
        // Sharing never toggles; each share adds one to count_share.
        await(home.share("6", 8)).getOrThrow()
        assertEquals(before.count_share + 1, await(home.getArticleDetail("6", 8)).getOrThrow().data.count_share)
    }

    @Test
    fun followingMovesTheMembersCountsAndLists() {
        val home = HomeService.instance
        val fans = await(home.getMemberDetail("5", 4)).getOrThrow().data.count_fans
        // Member 5 toggles following member 4. The response's is_attention and isIs_attention must
        // agree.
        val following = await(home.attention("5", 4)).getOrThrow().data
        assertEquals(following.is_attention, following.isIs_attention)
        val after = await(home.getMemberDetail("5", 4)).getOrThrow().data
        // Member 4's fan count, member 4's fans list and member 5's attention list must all follow
        // the same direction. The second call reverses it.
        assertEquals(fans + if (following.is_attention) 1 else -1, after.count_fans)
        assertEquals(following.is_attention, await(home.getFansList("5", "4")).getOrThrow().data.data.any { it.id == 5 })
        assertEquals(following.is_attention, await(home.getAttentionList("5", "5", "1")).getOrThrow().data.data.any { it.id == 4 })
        assertEquals(!following.is_attention, await(home.attention("5", 4)).getOrThrow().data.isIs_attention)

        // Sorted because only the set of member 1's published ids, 4 and 10, is checked.
        assertEquals(listOf(4, 10), await(home.getMyPubLish("1", "1", "1")).getOrThrow().data.data.map { it.id }.sorted())
        assertTrue(await(home.getMyCollectLish("1", "2", "1")).getOrThrow().data.data.any { it.id == 10 })
        assertTrue(await(home.getMyPraiseLish("1", "4", "1")).getOrThrow().data.data.any { it.id == 2 })
    }

    @Test
    fun savedCategoriesComeFirstInTheirOrder() {
        // Saves categories 4 and then 2 for member 6. getCateList must list them first in that
        // order and still return all 5.
        await(HomeService.instance.saveCateList("6", arrayListOf(arrayListOf("4"), arrayListOf("2")))).getOrThrow()
        val cates = await(HomeService.instance.getCateList("6")).getOrThrow().data
        assertEquals(listOf(4, 2), cates.take(2).map { it.cate_id })
        assertEquals(5, cates.size)
    }

    @Test
    fun readingANoticeLowersTheUnreadCount() {
        val notices = NoticeService.getInstance()
        val unread = await(notices.getNoreadcount("2")).getOrThrow().data.count
        // Reading member 2's first unread notice lowers the unread count by exactly one.
        val notice = await(notices.getNoticeList("2", "1")).getOrThrow().data.data.first { it.is_read == 0 }
        await(notices.setreadNotice("2", notice.record_id.toString())).getOrThrow()
        assertEquals(unread - 1, await(notices.getNoreadcount("2")).getOrThrow().data.count)
        assertEquals("图片含有二维码等推广信息", await(notices.getAuditList("1", "1")).getOrThrow().data.data.first { it.record_id == 5 }.nopass_text)
        // isUpdate answers 1 for version 1.0.9 and 0 for 1.1.0.
        assertEquals(1, await(notices.isUpdate("1.0.9", "android")).getOrThrow().data.is_update)
        assertEquals(0, await(notices.isUpdate("1.1.0", "android")).getOrThrow().data.is_update)
    }

    @Test
    fun searchFindsHotWordsPostsAndMembers() {
        val search = SearchService.getInstance()
        assertTrue(await(search.searchHot()).getOrThrow().data.any { it.keyword == "海边" && it.is_hot == 1 })
        assertEquals(listOf(3, 13), await(search.searcharticle("1", "海边")).getOrThrow().data.data.map { it.id }.sorted())
        assertEquals(listOf(3), await(search.searchUserList("1", "厨房", "1")).getOrThrow().data.data.map { it.id })
    }

    @Test
    fun publishingUploadedPicturesMakesAPost() {
        val client = OkHttpClient()
        // Posts a 3-byte PNG form part named "file" through OkHttp. The https host of the
        // configured upload URL is replaced with the address in the waibao.server system property.
        fun upload(url: String): Response {
            val server = System.getProperty("waibao.server")
            val body = okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                    .addFormDataPart("file", null, RequestBody.create(MediaType.parse("image/png"), byteArrayOf(1, 2, 3))).build()
            return client.newCall(Request.Builder().url(url.replace(Regex("^https://[^/]+"), server)).post(body).build()).execute()
        }
        // Each response is parsed with the app's own callback. The single upload gives one bean
        // and the list upload a one-element list, and their ids must differ.
        val one: FileUpdataBean = object : FileUpCallBack() {}.parseNetworkResponse(upload(UrlConstant.BASE_UPFILE_URL), 1)
        val list: List<FileUpdataBean> = object : ListFileUpCallBack() {}.parseNetworkResponse(upload(UrlConstant.BASE_UPFILE_List_URL), 1)
        assertNotEquals(one.id, list.single().id)

        // Publishes a post whose pictures are both ids joined by a comma. Member 5's newest post
        // must then have this content.
        await(RetrofitManager.myService.publish("5", "5", "发布的新图片", "${one.id},${list.single().id}")).getOrThrow()
        val mine = await(HomeService.instance.getMyPubLish("5", "5", "1")).getOrThrow().data.data
        assertEquals("发布的新图片", mine.first().content)
    }

    @Test
    fun weixinCallsReachTheirListenersOnTheMainThread() {
        val wx = WXService.getInstance()
        var token: WXTokenBean? = null
        var onMain = false
        // The listener must be called back on the main thread.
        wx.getToken(Constants.WX_APP_ID, Constants.WX_APP_SECRET, "code-services", Constants.WX_GRANT_TYPE, object : WXService.OnGetTokenListener {
            override fun onSuccess(response: WXTokenBean) {
                onMain = Looper.myLooper() == Looper.getMainLooper()
                token = response
            }

            override fun onError(errorReason: String) {}
        })
        TestSupport.idleUntil("the token") { token != null }
        assertTrue(onMain)

        var auth: WXErrorBean? = null
        val authListener = object : WXService.OnGetAutoTokenListener {
            override fun onSuccess(response: WXErrorBean) { auth = response }
            override fun onError(errorReason: String) {}
        }
        // A fresh token passes the auth check with errcode 0.
        wx.getAutoToken(token!!.access_token, token!!.openid, authListener)
        TestSupport.idleUntil { auth != null }
        assertEquals(0, auth!!.errcode)

        val users = ArrayList<WXUserBean>()
        val userListener = object : WXService.OnGetUserInfoListener {
            override fun onSuccess(response: WXUserBean) { users.add(response) }
            override fun onError(errorReason: String) {}
        }
        // Asks once with the real openid and once with the app id in its place. Both calls answer,
        // but only the first returns a user with that openid and a nickname.
        wx.getUserInfo(token!!.access_token, token!!.openid, "zh_CN", userListener)
        wx.getUserInfo(token!!.access_token, Constants.WX_APP_ID, "zh_CN", userListener)
        TestSupport.idleUntil { users.size == 2 }
        assertEquals(1, users.count { it.openid == token!!.openid && it.nickname != null })

        var renewed: WXTokenBean? = null
        // Refreshing issues a new access token, and the old token then fails the auth check with a
        // non-zero errcode.
        wx.getRefreshToken(Constants.WX_APP_ID, "refresh_token", token!!.refresh_token, object : WXService.OnGetRefreshTokenListener {
            override fun onSuccess(response: WXTokenBean) { renewed = response }
            override fun onError(errorReason: String) {}
        })
        TestSupport.idleUntil { renewed != null }
        // Reset so the wait sees the new answer and not the first one.
        auth = null
        wx.getAutoToken(token!!.access_token, token!!.openid, authListener)
        TestSupport.idleUntil { auth != null }
        assertNotEquals(0, auth!!.errcode)
        assertFalse(renewed!!.access_token == token!!.access_token)
    }
}
