/*
 * Shows a web page in an X5 WebView, with the url taken from the intent extras and a thin progress
 * bar that tracks loading. The WebViewClient keeps link navigation inside the view and shows the
 * bar when a page starts and hides it when the page finishes. The WebChromeClient feeds the
 * loading percentage into the same bar and answers JavaScript confirm calls. The view's pause,
 * resume and destroy calls follow the activity's lifecycle.
 */
package com.zalnovia.waibao.ui.act

import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View

import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import com.zalnovia.kotlindemo.base.BaseActivity
import com.zalnovia.kotlindemo.utils.StatusBarUtils
import com.zalnovia.waibao.R
import com.zalnovia.waibao.widget.X5WebView
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity : BaseActivity() {

    private lateinit var url: String
    private lateinit var title: String

    override fun layoutId(): Int = R.layout.activity_web_view

    override fun onCreate(savedInstanceState: Bundle?) {
        val intent = getIntent()
        // Read before super.onCreate, so these lateinit fields are set if initView runs from the
        // base class's onCreate.
        url = intent.getStringExtra("url")
        title = intent.getStringExtra("title")

        super.onCreate(savedInstanceState)
    }

    override fun initData() {
    }


    override fun initView() {
        StatusBarUtils.darkMode(this)
        val toolBar = findViewById<Toolbar>(R.id.toolBar)
        StatusBarUtils.setPaddingSmart(this, toolBar)

        initProgressBar()
        // Posting queues the load on the view's message queue, so it runs after the current setup
        // has finished.
        x5_web.post {
            x5_web.loadUrl(url)
        }
        tvTitle.text = "公告详情"
        val webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Loading the url here and returning true keeps every followed link inside this
                // view.
                view!!.loadUrl(url, HashMap())
                return true
            }

            override fun onPageStarted(webView: WebView?, s: String?, bitmap: Bitmap?) {
                progressBar1?.visibility = View.VISIBLE
            }

            override fun onPageFinished(webView: WebView?, s: String?) {
                progressBar1?.visibility = View.GONE
            }

            override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler?, sslError: SslError?) {
                // Cancelling stops loading any page whose certificate check fails.
                sslErrorHandler?.cancel()
            }
        }
        x5_web.setWebViewClient(webViewClient)

    }

    override fun initListener() {
        x5_web.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar1.progress = newProgress
            }

            override fun onJsConfirm(webView: WebView?, s: String?, s1: String?, jsResult: JsResult?): Boolean {
                // Every JavaScript confirm() is answered as accepted without showing a dialog, and
                // returning true marks the call as handled.
                jsResult!!.confirm()
                return true
            }
        })
        imv_back.setOnClickListener {
            finish()
        }
    }

    override fun getNetData() {
    }

    private fun initProgressBar() {
        // The maximum of 100 matches the 0–100 values that onProgressChanged passes in.
        progressBar1.max = 100
        progressBar1.progressDrawable = resources.getDrawable(R.drawable.color_progressbar)
    }

    override fun onPause() {
        super.onPause()
        // Pauses and resumes the page together with the activity; the check limits these calls to
        // API 11 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            x5_web.onPause()
        }
    }

    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            x5_web.onResume()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        x5_web.resumeTimers()
        x5_web.destroy()
    }

}
