/*
 * Android login screen that offers WeChat login or a switch to Login2Activity. Tapping layLogin
 * asks WXService to start WeChat authorization, and the result comes back through onNewIntent with
 * a "code" extra. That code is traded for tokens, which are saved to shared preferences, and then
 * for the WeChat profile. serviceLogin sends that profile with the JPush registration id to
 * LoginService. On success it stores the user and the server token, opens MainActivity and closes
 * this screen.
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import cn.jpush.android.api.JPushInterface

import com.hazz.kotlinmvp.utils.Preference
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.GsonUtils
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.kotlindemo.utils.ToastUtils
import com.zalnovia.meteor.base.Constants
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.api.WXTokenBean
import com.zalnovia.waibao.api.WXUserBean
import com.zalnovia.waibao.bean.request.LoginReqBean
import com.zalnovia.waibao.service.LoginService
import com.zalnovia.waibao.service.WXService
import com.zalnovia.waibao.utils.SharedPreferencesUtils

class LoginActivity : BaseActivity() {

    /**
     * Set in initData and again in wxLogin if it is still null, so every later use goes through ?.
     */
    private var wxService: WXService? = null

    /**
     * Reading this before initData runs throws UninitializedPropertyAccessException.
     */
    private lateinit var loginService: LoginService


    override fun initView() {
        StatusBarUtils.darkMode(this)
        // Pads the view with id top so its content sits below the status bar.
        StatusBarUtils.setPaddingSmart(this, findViewById<View>(R.id.top))
    }

    override fun initData() {
        wxService = WXService.getInstance()
        loginService = LoginService.getInstance()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.layLogin).setOnClickListener {
            wxLogin()
        }

        findViewById<LinearLayout>(R.id.layzhLogin).setOnClickListener{
            goToZHLogin()
        }
    }

    private fun goToZHLogin() {
        this.startActivity(Intent(this,Login2Activity::class.java))
    }

    /**
     * If wxService is still null, both services are fetched again before WeChat authorization
     * starts.
     */
    private fun wxLogin() {
        if (wxService == null || loginService == null) {
            wxService = WXService.getInstance()
            loginService = LoginService.getInstance()
        }
        wxService?.wxLogin()
    }

    // The WeChat authorization result comes back here carrying the auth code
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see this authorization result, not
        // the intent that first launched the screen.
        setIntent(intent)
        // Intents without a non-empty "code" extra are ignored, so only a WeChat authorization
        // result starts the token exchange.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("code"))) {
            wxService?.getToken(
                Constants.WX_APP_ID,
                Constants.WX_APP_SECRET,
                intent.getStringExtra("code"),
                Constants.WX_GRANT_TYPE,
                object : WXService.OnGetTokenListener {
                    override fun onSuccess(wxTokenBean: WXTokenBean) {
                        // Tokens are stored and the profile is requested only when an access token
                        // came back. Because of the "" + prefix, a null openid or refresh_token
                        // would be stored as the text "null".
                        if (!TextUtils.isEmpty(wxTokenBean.access_token)) {
                            SharedPreferencesUtils.putString(
                                MyApplication.getContext(),
                                "openid",
                                "" + wxTokenBean.openid
                            )
                            SharedPreferencesUtils.putString(
                                MyApplication.getContext(),
                                "refresh_token",
                                "" + wxTokenBean.refresh_token
                            )
                            SharedPreferencesUtils.putString(
                                MyApplication.getContext(),
                                "access_token",
                                "" + wxTokenBean.access_token
                            )
                            wxService?.getUserInfo(
                                wxTokenBean.access_token,
                                wxTokenBean.openid,
                                "zh_CN",
                                object :
                                    WXService.OnGetUserInfoListener {
                                    override fun onSuccess(wxUserBean: WXUserBean) {
                                        LogUtils.print(wxUserBean.nickname)
                                        // The progress dialog opens before the server login. It is
                                        // closed only in the error branch of serviceLogin, because
                                        // on success this activity finishes.
                                        showProcessDialog(
                                            "登录中。。。",
                                            "",
                                            false
                                        )
                                        serviceLogin(wxUserBean)
                                    }

                                    override fun onError(msg: String) {

                                    }
                                })
                        }
                    }

                    override fun onError(msg: String) {
                    }
                })
        }
    }

    fun serviceLogin(wxUserBean: WXUserBean) {

            val request=LoginReqBean()
            // The "" + prefix makes this a non-null String even if JPush returns null.
            val registrationId = "" + JPushInterface.getRegistrationID(this)

            request.headimg=wxUserBean.headimgurl
            request.nickname=wxUserBean.nickname
            request.openid=wxUserBean.openid
            request.unionid=wxUserBean.unionid
            // The server request takes sex as text, so the WeChat value is turned into a string.
            request.sex=wxUserBean.sex.toString()
            request.registration_id=registrationId

            // The first lambda handles a successful login response and the second handles any
            // thrown error.
            loginService.login(request).subscribe({
                MyApplication.setUser(it.data)
                SharedPreferencesUtils.putString(
                    MyApplication.getContext(),
                    Constants.WX_USER_BEAN,
                    GsonUtils.getInstance()?.toJson(it.data)
                )
                // Writing to this delegated local property saves the server token under the key
                // "token", with "" as the default.
                var preference by Preference("token", "")
                preference = it.token
                startActivity(Intent(this,MainActivity::class.java))
                // Finishing here keeps the Back button in MainActivity from returning to the login
                // screen.
                finish()
            }, {
                LogUtils.print("${it.message}")
                ToastUtils.showToast("${it.message}")
                dismissProcessDialog()
            })
    }


    /**
     * This screen loads nothing from the network when it opens. All requests start from user
     * actions or the WeChat callback.
     */
    override fun getNetData() {
    }

    override fun layoutId(): Int {
        return R.layout.activity_login
    }
}
