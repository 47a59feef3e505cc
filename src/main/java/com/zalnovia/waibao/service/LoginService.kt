/*
 * Turns login input into observables from RetrofitManager.myService, each composed with
 * SchedulerUtils.ioToMain, and shares one lazily built instance through its companion.
 */
package com.zalnovia.waibao.service

import com.hazz.kotlinmvp.net.BaseResponse
import com.hazz.kotlinmvp.net.RetrofitManager
import com.zalnovia.kotlindemo.rx.scheduler.SchedulerUtils
import com.zalnovia.waibao.bean.request.LoginReqBean
import com.zalnovia.waibao.bean.response.LoginUserBean
import io.reactivex.Observable

class LoginService {

    //正式登录
    fun login(loginReqBean: LoginReqBean): Observable<BaseResponse<LoginUserBean>> {
        // Fields are passed by position, so this order must match the parameter order of
        // myService.login.
        return RetrofitManager.myService.login(
                loginReqBean.openid, loginReqBean.nickname, loginReqBean.headimg,
                loginReqBean.unionid, loginReqBean.sex, loginReqBean.registration_id)
                .compose(SchedulerUtils.ioToMain())
    }

    //测试登录
    fun testLogin(name: String, pwd: String): Observable<BaseResponse<LoginUserBean>> {
        return RetrofitManager.myService.testLogin(name, pwd)
                .compose(SchedulerUtils.ioToMain())
    }

    //单例
    companion object {
        /**
         * Renames the getter for Java to instance(), so it does not clash with the explicit
         * getInstance() below.
         */
        @get:JvmName("instance")
        val instance: LoginService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LoginService()
        }

        fun getInstance() = instance
    }
}
