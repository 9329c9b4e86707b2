/*
 * Opens and shows a PDF in a web view. start puts the url and title into the intent extras, and
 * loadUrl reads the url back out. An http url loads directly; any other value is passed to the
 * bundled show_pdf.html page as its query string, after ApiUrls.baseUrl. initView changes the web
 * settings before the base class setup runs.
 */
package com.torverex.book.webview

import android.content.Context
import android.content.Intent
import app.server.ApiUrls
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.PublicUtils
import com.torverex.book.base.BaseWebActivity
import com.torverex.book.module.web.WebViewModel

class PdfWebViewActivity : BaseWebActivity<WebViewModel>() {
    companion object {
        fun start(context: Context, url: String, title: String) {
            val intent = Intent(context, PdfWebViewActivity::class.java).apply {
                putExtra("url", url)
                putExtra("title", title)
            }
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun loadUrl() {
        val url = intent.getStringExtra("url")
        if (PublicUtils.isHttpUrl(url)) {
            webView?.loadUrl(url!!)
        } else {
            //其他地址交给本地的show_pdf.html页面显示
            webView?.loadUrl("file:///android_asset/show_pdf.html?" + ApiUrls.baseUrl + url)
        }
    }

    override fun initView() {
        webView?.settings?.setAllowUniversalAccessFromFileURLs(true)
        webView?.settings?.setDisplayZoomControls(false)

        super.initView()
    }
}
