/*
 * Parses a JSON array response body into a list of FileUpdataBean for the OkHttp utility callback.
 */
package com.zalnovia.waibao.api

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zalnovia.waibao.bean.response.FileUpdataBean
import com.zhy.http.okhttp.callback.Callback
import okhttp3.Response

abstract class ListFileUpCallBack:Callback<List<FileUpdataBean>>() {
    override fun parseNetworkResponse(response: Response?, id: Int): List<FileUpdataBean> {
        val data= response?.body()?.string()
        // The anonymous TypeToken subclass keeps the element type at runtime, so Gson builds
        // FileUpdataBean items instead of untyped maps.
        val typeToken = object : TypeToken<ArrayList<FileUpdataBean>>() {

        }.getType()
        return Gson().fromJson(data,typeToken)
    }

    override fun inProgress(progress: Float, total: Long, id: Int) {
        super.inProgress(progress, total, id)
    }
}
