/*
 * Fixed server addresses as compile-time constants: one set for the app's own backend, one for the
 * WeChat API.
 */
package com.hazz.kotlinmvp.api

/**
 * des:路由配置
 */
object UrlConstant {

        /**
         * Keeps the trailing slash that Retrofit needs to resolve relative paths beneath this
         * base.
         */
        const val BASE_URL ="https://api-host.example/api/v1/"
        const val BASE_UPFILE_URL="https://api-host.example/api/myplugs/upload"
        const val BASE_UPFILE_List_URL="https://api-host.example/api/myplugs/uploadlist"


    const val WX_BASE_URL = "https://api.weixin.qq.com/"
}
