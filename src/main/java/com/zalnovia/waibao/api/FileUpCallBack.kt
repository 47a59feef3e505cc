/*
 * Base callback for the OkHttp utility library that reads the whole response body as text and
 * parses it with Gson into one FileUpdataBean.
 */
package com.zalnovia.waibao.api

import com.google.gson.Gson
import com.zalnovia.waibao.bean.response.FileUpdataBean
import com.zhy.http.okhttp.callback.Callback
import okhttp3.Response

abstract class FileUpCallBack:Callback<FileUpdataBean>() {
    override fun parseNetworkResponse(response: Response?, id: Int): FileUpdataBean {
        val data= response?.body()?.string()
        return Gson().fromJson(data,FileUpdataBean::class.java)
    }

    /**
     * Only defers to the base progress handling.
     */
    override fun inProgress(progress: Float, total: Long, id: Int) {
        super.inProgress(progress, total, id)
    }
}
