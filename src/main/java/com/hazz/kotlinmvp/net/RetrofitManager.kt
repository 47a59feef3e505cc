/*
 * Builds ApiService instances that share one lazily created OkHttpClient, whose interceptor can
 * redirect every request to another server named by a system property. myService is created once
 * against the fixed base URL. getService builds a new Retrofit from whatever setBaseUrl last
 * stored, so setBaseUrl must come before getService to take effect.
 */
package com.hazz.kotlinmvp.net

import com.hazz.kotlinmvp.api.ApiService
import com.hazz.kotlinmvp.api.UrlConstant
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitManager {

    /**
     * When the system property "waibao.server" is set (e.g. http://127.0.0.1:8080), every request
     * goes to that server instead: scheme, host and port are replaced, the path is kept.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            // The property is read on each request, so setting or clearing it works without
            // rebuilding the client; a value HttpUrl cannot parse gives null and the request
            // passes through unchanged.
            val server = System.getProperty("waibao.server")?.let { HttpUrl.parse(it) }
            if (server == null) {
                chain.proceed(request)
            } else {
                val url = request.url().newBuilder().scheme(server.scheme()).host(server.host()).port(server.port()).build()
                chain.proceed(request.newBuilder().url(url).build())
            }
        }.build()
    }

    private var baseUrl = UrlConstant.BASE_URL

    val myService: ApiService by lazy { create(UrlConstant.BASE_URL) }

    fun setBaseUrl(url: String) {
        baseUrl = url
    }

    fun getService(): ApiService = create(baseUrl)

    private fun create(url: String): ApiService = Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(ApiService::class.java)
}
