/*
 * Inflates layoutId, pushes the activity onto the shared MyApplication.activities stack, then runs
 * initView, initData and initListener in that order, so each step can use the views. It holds at
 * most one progress dialog; on destroy it dismisses the dialog, leaves the stack and clears an
 * input-method leak before the framework teardown.
 */
package com.zalnovia.kotlindemo.base

import android.app.ProgressDialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.zalnovia.meteor.base.MyApplication
import com.zalnovia.meteor.utils.CleanLeakUtils

abstract class BaseActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId())
        MyApplication.activities.push(this)
        initView()
        initData()
        initListener()
    }

    abstract fun layoutId(): Int

    abstract fun initView()

    abstract fun initData()

    abstract fun initListener()

    abstract fun getNetData()

    fun showProcessDialog(title: String, msg: String, cancelable: Boolean) {
        // Dismissing first means repeated calls never leave an earlier dialog open and
        // unreferenced.
        dismissProcessDialog()
        progressDialog = ProgressDialog.show(this, title, msg, true, cancelable)
    }

    fun dismissProcessDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }

    /**
     * Finishes every open activity (logout, or a login that starts afresh).
     */
    fun clearActicity() {
        // Loops over a copy so the loop is not disturbed if the stack changes while activities
        // finish.
        for (activity in ArrayList(MyApplication.activities)) {
            activity.finish()
        }
    }

    override fun onDestroy() {
        dismissProcessDialog()
        MyApplication.activities.remove(this)
        CleanLeakUtils.fixInputMethodManagerLeak(this)
        super.onDestroy()
    }
}
