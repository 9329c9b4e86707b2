/*
 * Shows the files attached to one book as a list and opens the chosen one. newInstance stores the
 * book id in the arguments and mBookId reads it back. initView, which load-more also calls, asks
 * EBookDetailViewModel for the list under that id, and initObserve passes each result's data to
 * the list. Item clicks open PDFs in PdfWebViewActivity and EPUBs in WebActivity, but only for a
 * logged-in user.
 */
package com.torverex.book.module.book.ebook.fragment

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.torverex.base.base.BaseListFragment
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.book.R
import com.torverex.book.bean.BookPdfBean
import com.torverex.book.module.book.ebook.EBookDetailViewModel
import com.torverex.book.module.book.pdf.BookPdfAdapter
import com.torverex.book.module.web.WebActivity
import com.torverex.book.utils.LoginUtils
import com.torverex.book.webview.PdfWebViewActivity
import app.server.ApiUrls
import java.util.Locale

/**
 *    desc   : epub目录显示页面
 */
class EBookCatalogFragment : BaseListFragment<EBookDetailViewModel, BookPdfBean>(), OnLoadMoreListener, OnRefreshListener {

    companion object {
        fun newInstance(id: Long): EBookCatalogFragment {
            val fragment = EBookCatalogFragment()
            val bundle = Bundle()
            bundle.putLong("id", id)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.include_list_layout
    }

    /**
     * Lazy, so it is read only after newInstance has set the arguments; with no arguments or no
     * "id" key it is 0, and that 0 is still sent to the request.
     */
    val mBookId by lazy { arguments?.getLong("id", 0L) ?: 0L }

    override fun initArgs(bundle: Bundle?) {
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<BookPdfBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: BookPdfBean, position: Int) {
                if (LoginUtils.isLoggedIn()) {
                    when {
                        // The match ignores case under the default locale, so "Unit1.PDF" opens as
                        // a PDF, but the original un-lowercased URL is passed on; a URL ending in
                        // neither extension does nothing.
                        item.resourceUrl.lowercase(Locale.getDefault()).endsWith(".pdf") -> {
                            PdfWebViewActivity.start(mContext, item.resourceUrl, item.name)
                        }

                        item.resourceUrl.lowercase(Locale.getDefault()).endsWith(".epub") -> {
                            // The EPUB address is a plain concatenation of epubUrl, then baseUrl,
                            // then the item's resourceUrl, with no separator added.
                            WebActivity.launch(mContext, ApiUrls.epubUrl + ApiUrls.baseUrl + item.resourceUrl, item.name)
                        }
                    }
                } else {
                    LoginUtils.showLoginDialog(mContext)
                }
            }
        })
    }

    override fun initView() {
        viewModel.requestPdfList(mBookId)
    }

    override fun createAdapter(): BaseQuickAdapter<BookPdfBean, *> {
        return BookPdfAdapter()
    }


    /**
     * Load-more repeats the same request with the same book id.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        initView()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Pull to refresh starts again from the first page for the same book id.
        refreshData()
    }

    override fun initObserve() {
        observeResult(viewModel.pdfList) {
            setListData(it.data)
        }
    }
}
