/*
 * Hosts a CustomWebView screen driven by intent extras. handleIntent reads the url, title and
 * go_home flag; initView loads the page and installs the web listener; back handling walks the web
 * history before closing. currentUrl follows each finished page, while originalUrl keeps the
 * launch address for opening in an external browser. A load error replaces the page with an error
 * panel whose text changes to the failing URL and description after a run of rapid taps.
 */
package com.torverex.book.base

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.server.ApiUrls
import com.hjq.bar.TitleBar
import com.torverex.base.base.BaseActivity
import com.torverex.base.base.BaseViewModel
import com.torverex.base.utils.DoubleClickHelper
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.base.widget.CustomWebView
import com.torverex.book.R

open class BaseWebActivity<VM: BaseViewModel> : BaseActivity<VM>() {

    private var title: String? = null
    var originalUrl: String? = null
    var currentUrl: String? = null
    private var goHome = false
    var webView: CustomWebView? = null
    var clickCount = 0
    var errorMessage: String? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_webview
    }

    override fun handleIntent(intent: Intent) {
        // Every later webView call goes through ?., so if this lookup returns null, loading and
        // teardown do nothing.
        webView = findViewById(R.id.web_view)
        currentUrl = intent.getStringExtra("url")
        originalUrl = currentUrl
        title = intent.getStringExtra("title")
        goHome = intent.getBooleanExtra("go_home", false)

        // The open-in-browser icon is shown unless the url contains ApiUrls.addressIndexUrl; a
        // missing url also gets the icon.
        if (originalUrl == null || !originalUrl!!.contains(ApiUrls.addressIndexUrl)) {
            setRightIcon(R.drawable.icon_open_browser)
        }
    }

    override fun initView() {
        loadUrl()
        setTitle(ResourcesUtils.getStringById(R.string.loading_title))
        webView?.setProgressBar(findViewById<ProgressBar?>(R.id.pb_progress))

        setupWebView()
    }

    override fun initObserve() {

    }

    override fun loadData() {

    }

    open fun loadUrl() {
        // Anything that is not a full http URL is treated as a path under ApiUrls.hostUrl, so
        // "/a/b" loads hostUrl + "/a/b".
        if (PublicUtils.isHttpUrl(currentUrl)) {          // 全路径
            webView?.loadUrl(currentUrl!!)
        } else {  // 相对路径
            webView?.loadUrl(ApiUrls.hostUrl + currentUrl)
        }
    }

    fun setupWebView() {
        webView?.setWebListener(object : CustomWebView.WebListener {
            override fun onReceivedTitle(view: WebView, title: String?) {
                LogUtils.logDebug("onReceivedTitle is $title")
                if (TextUtils.isEmpty(this@BaseWebActivity.title)) {          // 优先使用传进来的标题
                    setTitle(title)
                } else {
                    setTitle(this@BaseWebActivity.title)
                }

            }

            override fun onPageStarted(url: String?) {
                // The error panel is hidden and the page shown again whenever a new page starts loading.
                findViewById<LinearLayout?>(R.id.error_view)?.visibility = View.GONE
                webView?.visibility = View.VISIBLE
            }

            override fun onReceivedError(view: WebView, description: String?) {
                view.visibility = View.GONE
                findViewById<LinearLayout?>(R.id.error_view)?.visibility = View.VISIBLE
                findViewById<TextView?>(R.id.tv_empty)?.text = ResourcesUtils.getStringById(R.string.web_error)
                // Resets the tap counter so each failure needs a fresh run of taps; errorMessage
                // keeps the failing URL and the description on two lines.
                clickCount = 0
                errorMessage = view.url + "\n" + description
            }

            override fun onPageFinished(url: String) {
                // currentUrl follows each page that finishes loading, while originalUrl stays as
                // it was when launched.
                currentUrl = url
                LogUtils.logDebug("onPageFinished url is $url")
            }
        })

        // 连续快速点击多次后显示错误详情
        findViewById<TextView?>(R.id.tv_empty)?.setOnClickListener {
            // Each quick tap, as judged by DoubleClickHelper, adds one and a slow tap resets the
            // count to zero; the tap after the count reaches 10 shows errorMessage and restarts
            // the count.
            if (DoubleClickHelper.isDoubleClick()) {
                if (clickCount == 10) {
                    clickCount = 0
                    findViewById<TextView?>(R.id.tv_empty)?.text = errorMessage
                } else {
                    clickCount++
                }
            } else {
                clickCount = 0
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleBackPress()
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun handleBackPress(): Boolean {
        val webView = findViewById<CustomWebView?>(R.id.web_view)
        // Web history is used up first, so back steps through earlier pages before the screen
        // closes.
        if (webView != null && webView.canGoBack()) {
            webView.goBack()       // goBack()表示返回WebView的上一页面
            return true
        }

        // goHome does nothing here unless a subclass overrides it; it runs before finish.
        if (goHome) {
            goHome()
        }
        finish()
        return false
    }

    open fun goHome() {

    }

    override fun onLeftClick(bar: TitleBar?) {  // 点击标题栏左边按钮时
        runIfNotDoubleClick { handleBackPress() }
    }

    override fun onRightClick(bar: TitleBar?) {  // 点击右边按钮时
        val intent = Intent()
        intent.setAction(Intent.ACTION_VIEW)
        // Opens the launch address, not currentUrl, and resolves a relative path against
        // ApiUrls.hostUrl the same way loadUrl does.
        if (PublicUtils.isHttpUrl(originalUrl)) {
            intent.setData(Uri.parse(originalUrl))
        } else {
            intent.setData(Uri.parse(ApiUrls.hostUrl + originalUrl))
        }
        startActivity(wrapIntent(this, intent))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tears the WebView down after the base destroy: loading is stopped, JavaScript turned
        // off, history and child views cleared, and then destroy releases it.
        webView?.apply {
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            clearView()
            removeAllViews()
            destroy()
        }
    }
}
