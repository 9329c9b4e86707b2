/*
 * Hosts a web captcha page and receives its outcome through a JavaScript object named jsBridge.
 * The page is loaded from ApiUrls.getCheckCodeUrl() with caching off and JavaScript on. In
 * successCallback, result 0 passes the validate and message strings to the listener and closes the
 * dialog; result 2 closes it without calling the listener; any other value changes nothing.
 * loadEnd swaps the loading spinner for the web view, and the web view is destroyed when the
 * dialog's view is torn down.
 */
package com.torverex.book.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.widget.ProgressBar
import androidx.annotation.LayoutRes
import app.dialog.DialogConfig
import app.server.ApiUrls
import com.torverex.base.dialog.BaseDialogFragment
import com.torverex.base.dialog.DefaultDialog
import com.torverex.base.utils.LogUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.ktxRunOnUi
import com.torverex.base.utils.setGone
import com.torverex.base.widget.CustomWebView
import com.torverex.book.R

/**
 * 验证码验证
 */
class CodeVerifyDialog : DefaultDialog {

    private var listener: OnVerifyListener? = null

    @SuppressLint("SetTextI18n", "SetJavaScriptEnabled")
    override fun initView(view: View) {
        super.initView(view)

        val web = requireView().findViewById<CustomWebView>(R.id.web_view)
        web.isVerticalScrollBarEnabled = false
        web.isHorizontalScrollBarEnabled = false
        web.settings.setSupportZoom(false)
        web.settings.useWideViewPort = false
        web.settings.loadWithOverviewMode = false
        // LOAD_NO_CACHE makes each opening fetch the page from the server rather than from cache.
        web.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        web.settings.javaScriptEnabled = true

        // Page scripts see this object as jsBridge and can call only its @JavascriptInterface
        // methods, e.g. jsBridge.loadEnd().
        web.addJavascriptInterface(object : CustomWebView.JsInterface(web.context) {

            @JavascriptInterface
            fun successCallback(result: Int, validate: String?, message: String?) {
                LogUtils.logInfo("---------success---" + result + "--" + validate + "--" + message)
                // The listener and dismiss touch UI state, so they run on the UI thread rather
                // than on the bridge thread.
                ktxRunOnUi {
                    if (result == 0) {
                        // Null strings from the page reach the listener as empty strings.
                        listener?.onVerified(validate ?: "", message ?: "")
                        dismiss()
                    } else if (result == 2) {
                        //关闭验证码图片
                        dismiss()
                    }
                }
            }

            @JavascriptInterface
            fun loadEnd() {
                // Bridge calls arrive off the main thread, so hiding the spinner and showing the
                // web view is posted to the UI thread, where a dialog closed by then has no view.
                ktxRunOnUi {
                    view?.findViewById<ProgressBar>(R.id.pb_loading)?.setGone(true)
                    view?.findViewById<CustomWebView>(R.id.web_view)?.setGone(false)
                }
            }
        }, "jsBridge")

        // The page is loaded only after the bridge is registered, since an added JavaScript
        // interface becomes visible to pages loaded after it is added.
        web.loadUrl(ApiUrls.getCheckCodeUrl())
    }

    fun setListener(listener: OnVerifyListener?) {
        this.listener = listener
    }

    override fun onDestroyView() {
        // The web view is destroyed before super.onDestroyView() while the view can still be
        // looked up; the safe call skips this when no view exists.
        view?.findViewById<CustomWebView>(R.id.web_view)?.destroy()
        super.onDestroyView()
    }

    class Builder constructor(context: Context, @LayoutRes layoutRes: Int = R.layout.dialog_code_verify) : BaseDialogFragment.Builder<Builder, CodeVerifyDialog>(context, layoutRes) {

        private var listener: OnVerifyListener? = null

        init {
            setStyle(ResourcesUtils.getDimenPixelSize(R.dimen.dp_300))
            setAnimation(ResourcesUtils.getDimenPixelSize(R.dimen.dp_300))
        }

        fun setListener(listener: OnVerifyListener): Builder {
            this.listener = listener
            return this
        }

        override fun create(): CodeVerifyDialog {
            // The listener is copied from the Builder here, so setListener on the Builder must
            // come before create().
            val dialog = CodeVerifyDialog(context, config)
            dialog.setListener(listener)
            return dialog
        }
    }

    constructor() : super()

    constructor(context: Context, config: DialogConfig?) : super(context, config)

    interface OnVerifyListener {

        fun onVerified(code: String, message: String)

    }
}
