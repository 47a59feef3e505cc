/*
 * Decides at launch whether to open the main screen or the login screen, based on values saved in
 * shared preferences. With no saved user JSON, it waits 3000 ms and opens LoginActivity. With a
 * saved user plus both openid and access_token, it asks WXService.getAutoToken to check the token
 * and opens MainActivity only when errcode is 0. With a saved user but a missing openid or
 * access_token, it opens MainActivity directly if the JSON parsed to a non-null bean. Every branch
 * that navigates also calls finish, so the splash screen does not stay on the back stack.
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.GsonUtils
import com.zalnovia.kotlindemo.utils.LogUtils
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.meteor.base.Constants
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.api.WXErrorBean
import com.zalnovia.waibao.bean.response.LoginUserBean
import com.zalnovia.waibao.service.WXService
import com.zalnovia.waibao.utils.SharedPreferencesUtils
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseActivity() {

    private var wxService: WXService? = null
    private var openId = ""
    private var access_token = ""

    override fun layoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initListener() {

    }

    override fun getNetData() {

    }

    override fun initView() {
        StatusBarUtils.darkMode(this)
    }

    override fun initData() {

        wxService = WXService.getInstance()

        //首先判断用户是否存在（本地的WxUser对象）
        openId = SharedPreferencesUtils.getString(this, "openid", "")
        access_token = SharedPreferencesUtils.getString(this, "access_token", "")
        var wxUserStr = SharedPreferencesUtils.getString(this, Constants.WX_USER_BEAN, "")
        if (wxUserStr != "") {
            var wxUserBean = GsonUtils.getInstance()?.fromJson(wxUserStr, LoginUserBean::class.java)
            // Both values must be non-empty for the remote check. If either is empty, the stored
            // user is trusted without any request.
            if (openId != "" && access_token != "") {
                wxService?.getAutoToken(access_token, openId, object : WXService.OnGetAutoTokenListener {
                    override fun onSuccess(wxErrorBean: WXErrorBean?) {
                        LogUtils.print(wxErrorBean.toString())
                        // A null response or any non-zero errcode sends the user to LoginActivity.
                        if (wxErrorBean != null && wxErrorBean.errcode == 0) {
                            // The user JSON is read from preferences again rather than reusing the
                            // bean parsed earlier. It is set on MyApplication.user before
                            // MainActivity starts, which other screens read user.id from.
                            var wxUserStr = SharedPreferencesUtils.getString(this@SplashActivity, Constants.WX_USER_BEAN, "")
                            if (wxUserStr != "") {
                                var wxUserBean = GsonUtils.getInstance()?.fromJson(wxUserStr, LoginUserBean::class.java)
                                MyApplication.user = wxUserBean!!
                                LogUtils.print(wxUserBean.toString())
                                startActivity(Intent(this@SplashActivity, MainActivity::class.java));
                                finish()
                            } else {
                                LogUtils.print("跳转登录页面")
                                startActivity(Intent(this@SplashActivity, LoginActivity::class.java));
                                finish()
                            }
                        } else {
                            LogUtils.print("跳转登录页面")
                            startActivity(Intent(this@SplashActivity, LoginActivity::class.java));
                            finish()
                        }
                    }

                    // A failed request is handled the same way as a rejected token and leads to
                    // the login screen.
                    override fun onError(msg: String?) {
                        LogUtils.print("跳转登录页面")
                        startActivity(Intent(this@SplashActivity, LoginActivity::class.java));
                        finish()
                    }

                })
            } else {
                if (wxUserBean != null) {
                    MyApplication.user = wxUserBean
                    LogUtils.print(wxUserBean.toString())
                    startActivity(Intent(this@SplashActivity, MainActivity::class.java));
                    finish()
                } else {
                    // Only the two login fallbacks that make no request wait 3000 ms on imageView.
                    // Every other branch navigates as soon as it has decided.
                    imageView.postDelayed(
                        {
                            LogUtils.print("跳转页面")
                            startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                            finish()
                        },
                        3000)
                }
            }
        } else {
            imageView.postDelayed(
                {
                    LogUtils.print("跳转页面")
                    startActivity(Intent(this@SplashActivity, LoginActivity::class.java))
                    finish()
                },
                3000)
        }
    }

}
