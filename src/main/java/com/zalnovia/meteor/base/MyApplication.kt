/*
 * On start, saves the application context and creates and registers the WeChat API object in
 * companion fields for app-wide static access. The context and user getters assert non-null, so
 * reading them before onCreate or before setUser throws.
 */
package com.zalnovia.meteor.base

import android.app.Activity
import android.app.Application
import android.content.Context
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.zalnovia.waibao.bean.response.LoginUserBean
import java.util.Stack

class MyApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, so Preference reads and toasts can use MyApplication.context from here on.
        context = applicationContext
        iwxapi = WXAPIFactory.createWXAPI(this, Constants.WX_APP_ID, true)
        iwxapi.registerApp(Constants.WX_APP_ID)
    }

    companion object {
        /** The open activities, newest on top. */
        val activities = Stack<Activity>()

        /**
         * Set in onCreate; reading it earlier throws UninitializedPropertyAccessException.
         */
        lateinit var iwxapi: IWXAPI

        private var mContext: Context? = null
        private var mUser: LoginUserBean? = null

        var context: Context
            @JvmName("context") get() = mContext!!
            @JvmName("context") set(value) {
                mContext = value
            }

        /** The signed-in member. */
        var user: LoginUserBean
            @JvmName("user") get() = mUser!!
            @JvmName("user") set(value) {
                mUser = value
            }

        fun getContext(): Context = context

        fun getUser(): LoginUserBean = user

        fun setUser(user: LoginUserBean) {
            this.user = user
        }
    }
}
