/*
 * Logs a user in with the name and password typed on the screen and, on success, stores the
 * session before opening MainActivity. The success callback sets MyApplication.user, saves that
 * user as JSON in shared preferences, saves the token, then starts MainActivity and calls
 * clearActicity. A failure only shows a centered toast.
 */
package com.zalnovia.waibao.ui.act

import android.content.Intent
import android.view.View

import com.hazz.kotlinmvp.net.BaseResponse
import com.hazz.kotlinmvp.utils.Preference
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.GsonUtils
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.kotlindemo.utils.ToastUtils
import com.zalnovia.meteor.base.Constants
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.waibao.R
import com.zalnovia.waibao.bean.response.LoginUserBean
import com.zalnovia.waibao.service.LoginService
import com.zalnovia.waibao.utils.SharedPreferencesUtils

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_login2.*

class Login2Activity : BaseActivity() {
    var name = ""
    var pwd = ""
    override fun layoutId(): Int = R.layout.activity_login2

    override fun initView() {
        StatusBarUtils.darkMode(this)
        StatusBarUtils.setPaddingSmart(this, top)
    }

    override fun initData() {
    }

    override fun initListener() {
        btn_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Both fields are read at click time, so each tap sends the current text, even
                // when it is empty.
                name = edit_name.text.toString()
                pwd = edit_pwd.text.toString()
                LoginService.getInstance().testLogin(name, pwd)
                    .subscribe(object : Consumer<BaseResponse<LoginUserBean>> {
                        override fun accept(response: BaseResponse<LoginUserBean>?) {
                            // This is set before MainActivity starts, because screens such as
                            // FansActivity read MyApplication.user.id when they are constructed.
                            MyApplication.user = response!!.data
                            SharedPreferencesUtils.putString(
                                    MyApplication.context, Constants.WX_USER_BEAN, GsonUtils.getInstance()?.toJson(response!!.data))
                            // Persisted under the "token" key
                            var preference: String by Preference("token", "")
                            // The assignment goes through the Preference delegate's setter instead
                            // of only updating a local variable.
                            preference = response!!.token
                            startActivity(Intent(this@Login2Activity, MainActivity::class.java))
                            clearActicity()

                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable?) {
                            // Any error from the login call ends here with the same message, and
                            // the typed fields are left unchanged.
                            ToastUtils.showCenterToast(this@Login2Activity, "登录失败！")
                        }
                    })

            }

        })
    }

    override fun getNetData() {

    }
}
