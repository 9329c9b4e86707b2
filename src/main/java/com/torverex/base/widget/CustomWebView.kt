/*
 * Every instance enables JavaScript and DOM storage and installs its own clients in init, so
 * replacing webViewClient or webChromeClient later stops the progress bar and listener updates.
 * The progress bar appears when a page starts, follows onProgressChanged and hides when the page
 * finishes. Both the bar and the listener are optional and may be set at any time.
 */
package com.torverex.base.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

/**
 * WebView：加载进度显示在 [setProgressBar] 传入的进度条上，标题、开始、结束与出错通过 [WebListener] 回调
 */
@SuppressLint("SetJavaScriptEnabled")
open class CustomWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private var progressBar: ProgressBar? = null
    private var webListener: WebListener? = null

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar?.visibility = View.VISIBLE
                webListener?.onPageStarted(url)
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar?.visibility = View.GONE
                // A null url becomes an empty string to match the listener's non-null parameter.
                webListener?.onPageFinished(url ?: "")
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
                // Only the view and description are passed on; errorCode and failingUrl are not
                // forwarded.
                webListener?.onReceivedError(view, description)
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar?.progress = newProgress
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                webListener?.onReceivedTitle(view, title)
            }
        }
    }

    /**
     * Passing null detaches the bar; the clients read the field on each callback.
     */
    fun setProgressBar(progressBar: ProgressBar?) {
        this.progressBar = progressBar
    }

    fun setWebListener(listener: WebListener) {
        webListener = listener
    }

    /**
     * All four methods must be implemented; none has a default.
     */
    interface WebListener {
        fun onReceivedTitle(view: WebView, title: String?)
        fun onPageStarted(url: String?)
        fun onReceivedError(view: WebView, description: String?)
        fun onPageFinished(url: String)
    }

    /** 页面脚本调用的接口对象，子类用 @JavascriptInterface 标注方法 */
    open class JsInterface(protected val context: Context)
}
