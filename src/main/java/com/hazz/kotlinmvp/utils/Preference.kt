/*
 * Backs a string property with SharedPreferences through Kotlin's delegate protocol; each read and
 * write goes straight to SharedPreferencesUtils with the application context, so the delegate
 * caches nothing.
 */
package com.hazz.kotlinmvp.utils

import com.zalnovia.waibao.utils.SharedPreferencesUtils
import com.zalnovia.meteor.base.MyApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A string kept in the app's SharedPreferences under [name]: `var token by Preference("token", "")`.
 */
class Preference(private val name: String, private val default: String) : ReadWriteProperty<Any?, String> {

    /**
     * Throws if MyApplication.context is not set yet, because its getter asserts non-null.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): String =
            SharedPreferencesUtils.getString(MyApplication.context, name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: String) =
            SharedPreferencesUtils.putString(MyApplication.context, name, value)
}
