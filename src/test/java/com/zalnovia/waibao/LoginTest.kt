/*
 * Drives the login flows under Robolectric against the server that TestSupport.startServer starts
 * before each test. It covers SplashActivity choosing between LoginActivity and MainActivity,
 * WeChat login through WXEntryActivity back into LoginActivity, and account login in
 * Login2Activity. State passes through the "waibao" preferences and the static MyApplication.user.
 * Tests reset that user to an empty LoginUserBean, so the asserted fields must come from what the
 * screen itself loaded. Routing checks wait for the next started intent, except for the splash's
 * three-second timer.
 */
package com.zalnovia.waibao

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.widget.EditText
import com.google.gson.Gson
import com.hazz.kotlinmvp.api.UrlConstant
import com.hazz.kotlinmvp.net.RetrofitManager
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zalnovia.meteor.base.Constants
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.bean.response.LoginUserBean
import com.zalnovia.waibao.ui.act.Login2Activity
import com.zalnovia.waibao.ui.act.LoginActivity
import com.zalnovia.waibao.ui.act.MainActivity
import com.zalnovia.waibao.ui.act.SplashActivity
import com.zalnovia.waibao.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import com.tencent.mm.opensdk.channel.a.a as MMessageChecksum

/** The splash's routes, WeChat login and account login. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A saved preference as a non-null string, with "" for a missing key.
     */
    private fun pref(key: String) = Screens.prefs.getString(key, "")!!

    @Before
    fun setUp() {
        TestSupport.startServer()
    }

    /** The splash's route once it has decided: the started screen, or null. */
    private fun splashRoute(): String? {
        val splash = TestSupport.launch(SplashActivity::class.java)
        var next: Intent? = null
        TestSupport.idleUntil("the splash to route") { next = shadowOf(splash).nextStartedActivity; next != null }
        assertTrue(splash.isFinishing)
        return next!!.component!!.className
    }

    @Test
    fun splashWithoutTokenGoesToLoginAfterThreeSecondsOrToMainWithTheSavedUser() {
        val splash = TestSupport.launch(SplashActivity::class.java)
        // At 2.9 s the splash must still be waiting. Another 0.2 s passes the 3 s mark, by which
        // point LoginActivity must have been started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(LoginActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)

        val saved = TestSupport.signIn()
        // Clears the in-memory user, so the nickname check proves the splash restored it from the
        // saved "wx_user_bean" JSON. commit writes synchronously before the launch reads it.
        MyApplication.user = LoginUserBean()
        Screens.prefs.edit().putString("wx_user_bean", Gson().toJson(saved)).commit()
        assertEquals(MainActivity::class.java.name, splashRoute())
        assertEquals("测试用户", MyApplication.user.nickname)
    }

    @Test
    fun splashChecksASavedTokenWithWeChat() {
        val saved = TestSupport.signIn()
        // Points RetrofitManager at the WeChat base URL to obtain an access token and openid that
        // the server knows. The splash then validates that pair.
        RetrofitManager.setBaseUrl(UrlConstant.WX_BASE_URL)
        val token = RetrofitManager.getService().getAccessToken("app", "secret", "splash-code", Constants.WX_GRANT_TYPE).blockingFirst()
        MyApplication.user = LoginUserBean()
        Screens.prefs.edit().putString("wx_user_bean", Gson().toJson(saved)).putString("openid", token.openid)
                .putString("access_token", token.access_token).commit()
        assertEquals(MainActivity::class.java.name, splashRoute())
        assertEquals(saved.id, MyApplication.user.id)

        // With a token the server does not know, the same saved user now sends the splash to
        // LoginActivity.
        Screens.prefs.edit().putString("access_token", "not-a-token").commit()
        assertEquals(LoginActivity::class.java.name, splashRoute())
    }

    @Test
    fun weChatLoginWithoutClientToastsAndTheCallbackCodeSignsIn() {
        val controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
        val login = controller.get()
        // Tapping the WeChat button without a WeChat client must show a centred toast saying the
        // client is not installed.
        TestSupport.find(login.window.decorView, "layLogin")!!.performClick()
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertEquals(Gravity.CENTER, ShadowToast.getLatestToast().gravity)

        // WeChat answers the granted SendAuth request by starting the app's callback activity.
        val content = "wx-callback"
        val extras = Bundle()
        // Writes a successful SendAuth response (errCode 0, code "wx-login-code") into extras.
        SendAuth.Resp().apply { code = "wx-login-code"; errCode = 0 }.toBundle(extras)
        // The extra keys mark the intent as a message from WeChat's package. The checksum extra is
        // computed from the same content, SDK version and package that the intent carries.
        val fromWeChat = Intent(app, WXEntryActivity::class.java).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", MMessageChecksum.a(content, 1, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", 1)
        // setup() runs onCreate, which handles the intent and finishes. The intent it starts must
        // target LoginActivity and carry the code.
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, fromWeChat).setup().get()
        val withCode = shadowOf(entry).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, withCode.component!!.className)
        assertEquals("wx-login-code", withCode.getStringExtra("code"))
        assertTrue(entry.isFinishing)

        // Delivers that intent to the LoginActivity already running. It exchanges the code, saves
        // the session and starts MainActivity.
        controller.newIntent(withCode)
        var next: Intent? = null
        TestSupport.idleUntil("the WeChat login") { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        val openid = pref("openid")
        // A new WeChat member's nickname is 微信用户 followed by characters 1 to 4 of the openid. For
        // example, openid "oABCDEF" gives "微信用户ABCD".
        assertEquals("微信用户" + openid.substring(1, 5), MyApplication.user.nickname)
        // An id of at least 7 is what the test expects for a member created by this login.
        assertTrue(MyApplication.user.id >= 7)
        assertEquals(MyApplication.user.id, Gson().fromJson(pref("wx_user_bean"), LoginUserBean::class.java).id)
        assertTrue(pref("token").isNotEmpty() && pref("refresh_token").isNotEmpty())
        // The saved access token and openid must pass the server's auth check, errcode 0.
        assertEquals(0, RetrofitManager.getService().getAuthToken(pref("access_token"), openid).blockingFirst().errcode)
    }

    @Test
    fun accountLoginRefusesAWrongPasswordThenSignsIn() {
        val start = TestSupport.launch(LoginActivity::class.java)
        TestSupport.find(start.window.decorView, "layzhLogin")!!.performClick()
        // The Login2Activity that the account-login button started.
        val login = TestSupport.follow(start) as Login2Activity
        val root = login.window.decorView
        (TestSupport.find(root, "edit_name") as EditText).setText("test")
        (TestSupport.find(root, "edit_pwd") as EditText).setText("654321")
        TestSupport.find(root, "btn_login")!!.performClick()
        // "654321" is refused: the screen shows the 登录失败！ toast and starts no screen.
        TestSupport.idleUntil("the refusal") { ShadowToast.getTextOfLatestToast() == "登录失败！" }
        assertNull(shadowOf(login).nextStartedActivity)

        (TestSupport.find(root, "edit_pwd") as EditText).setText("123456")
        TestSupport.find(root, "btn_login")!!.performClick()
        var next: Intent? = null
        TestSupport.idleUntil("the login") { next = shadowOf(login).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(login.isFinishing)
        assertEquals("测试用户", MyApplication.user.nickname)
        assertEquals(1, Gson().fromJson(pref("wx_user_bean"), LoginUserBean::class.java).id)
        assertTrue(pref("token").isNotEmpty())
    }
}
