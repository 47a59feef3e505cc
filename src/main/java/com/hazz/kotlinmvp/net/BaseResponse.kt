package com.hazz.kotlinmvp.net

/**
 * des:基类 自定义
 */
class BaseResponse<out T>(val code:Int, val msg:String,val data:T,val token:String)
