/*
 * Shows a book's title, author and publisher as labelled text and renders its description as HTML
 * in a web view. Zoom and wide-viewport layout are turned off for the web view. Tapping a link
 * inside the description opens WebActivity; any other navigation loads in the same web view.
 */
package com.torverex.book.dialog

import android.annotation.SuppressLint
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.torverex.book.R
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.PublicUtils
import com.torverex.base.widget.CustomWebView
import com.torverex.book.bean.BookBean
import com.torverex.book.module.web.WebActivity

/**
 * 书籍描述
 */
class BookDescDialog : DefaultDialog() {

    private var book: BookBean? = null

    @SuppressLint("SetTextI18n")
    override fun initView(view: View) {
        super.initView(view)

        book?.let {
            requireView().findViewById<TextView>(R.id.tv_name).text = "书名：" + it.title
            requireView().findViewById<TextView>(R.id.tv_author).text = "作者：" + it.author
            requireView().findViewById<TextView>(R.id.tv_publishing).text = "出版社：" + it.publisher

            // With no description, the web view is left without content.
            it.description?.run {
                val web = requireView().findViewById<CustomWebView>(R.id.web_view)
                web.isVerticalScrollBarEnabled = false
                web.isHorizontalScrollBarEnabled = false
                web.settings.setSupportZoom(false)
                web.settings.loadWithOverviewMode = false
                web.settings.useWideViewPort = false
                web.setWebViewClient(object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                        val hitTestResult = view.hitTestResult
                        // 点击的是链接时用新页面打开
                        if (hitTestResult.type == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                            // The `!!` throws if the dialog has no context when a link is tapped.
                            WebActivity.launch(dialogContext!!, url, "")
                        } else {
                            view.loadUrl(url)
                        }
                        // Returning true stops the web view from handling the URL itself, so both
                        // branches above do all of the navigation.
                        return true
                    }
                })
                // The description is wrapped by PublicUtils.wrapHtmlContent and loaded as UTF-8
                // HTML with no base URL.
                web.loadDataWithBaseURL(null, PublicUtils.wrapHtmlContent(this), "text/html", "utf-8", null)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
