/*
 * Shows a book's description as HTML in a transparent web view, or an empty-state layout when
 * there is none. bindViews sets up the web view and then shows the description EBookDetailActivity
 * already holds. showContent can be called again later to replace it.
 */
package com.torverex.book.module.book.ebook.fragment

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.torverex.base.base.BaseFragment
import com.torverex.base.base.SimpleViewModel
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.setGone
import com.torverex.base.widget.CustomWebView
import com.torverex.book.R
import com.torverex.book.module.book.ebook.EBookDetailActivity
import kotlinx.android.synthetic.main.fragment_ebook_introduce.*

/**
 * @description epub介绍界面
 */
class EBookIntroduceFragment : BaseFragment<SimpleViewModel>() {

    override fun getLayoutId() = R.layout.fragment_ebook_introduce

    override fun initArgs(bundle: Bundle?) {}

    override fun initView() {

    }

    override fun bindViews(view: View) {
        // The background is transparent so the fragment's own background shows through, and the
        // wide viewport and zoom are off, so the page keeps the view's width and cannot be zoomed.
        web_view.setBackgroundColor(ResourcesUtils.getColorById(R.color.transparent))
        web_view.settings.defaultTextEncodingName = "utf-8"
        web_view.settings.useWideViewPort = false
        web_view.settings.setSupportZoom(false)
        // A detail that arrived before this view existed is shown now.
        (activity as? EBookDetailActivity)?.book?.let { showContent(it.description) }
    }

    override fun initObserve() {

    }

    // The view must exist first, because this uses the layout's views directly. Null and "" both
    // switch to ll_empty; any other text is wrapped by PublicUtils.wrapHtmlContent and loaded as
    // UTF-8 HTML with no base URL.
    fun showContent(content: String?) {
        if (!TextUtils.isEmpty(content)) {
            web_view.setGone(false)
            ll_empty.setGone(true)
            web_view.loadDataWithBaseURL(null, PublicUtils.wrapHtmlContent(content), "text/html", "utf-8", null)
        } else {
            web_view.setGone(true)
            ll_empty.setGone(false)
        }
    }

    companion object {
        fun newInstance(): EBookIntroduceFragment {
            val fragment = EBookIntroduceFragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }
}
