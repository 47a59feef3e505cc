/*
 * Holds one shared Gson, reachable through the property or getInstance.
 */
package com.zalnovia.kotlindemo.utils

import com.google.gson.Gson

object GsonUtils {
    @get:JvmName("gson")
    val instance: Gson? = Gson()

    fun getInstance(): Gson? = instance
}
