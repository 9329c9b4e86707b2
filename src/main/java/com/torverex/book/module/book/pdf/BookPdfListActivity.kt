/*
 * Lists the PDF and EPUB files of one book and offers a download link. loadData pushes the book id
 * into BookPdfListViewModel, whose switchMap calls the repository. The result reaches initObserve
 * and fills the list, and both load-more and refresh go back through that path. Item clicks open a
 * file by its extension for logged-in users. The title bar's right button shows the link and
 * password taken from the launch intent.
 */
package com.torverex.book.module.book.pdf

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.hjq.bar.TitleBar
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.OnDoubleItemClickListener
import com.torverex.base.utils.ResourcesUtils
import com.torverex.base.utils.showStringToast
import com.torverex.base.utils.runIfNotDoubleClick
import com.torverex.book.R
import com.torverex.book.base.BaseUiListActivity
import com.torverex.book.bean.BookPdfBean
import com.torverex.book.dialog.ResourceDialog
import com.torverex.book.module.web.WebActivity
import com.torverex.book.utils.LoginUtils
import com.torverex.book.webview.PdfWebViewActivity
import app.server.ApiUrls
import java.util.Locale

/**
 * @descItem: 展示pdf集合的activity
 */
class BookPdfListActivity : BaseUiListActivity<BookPdfListViewModel, BookPdfBean>(), OnLoadMoreListener, OnRefreshListener {

    companion object {
        /**
         * link and password may be null; onRightClick treats null as an empty string.
         */
        fun start(context: Context, id: Long, link: String?, password: String?) {
            val intent = Intent(context, BookPdfListActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("link", link)
            intent.putExtra("password", password)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_book_pdf_list
    }

    /**
     * Defaults to 0 when the intent has no "id" extra; it is lazy, so it is read on first use in
     * loadData.
     */
    val bookId by lazy { intent.getLongExtra("id", 0) }
    override fun handleIntent(intent: Intent) {
        adapter.setOnItemClickListener(object : OnDoubleItemClickListener<BookPdfBean>() {
            override fun onItemDoubleClick(adapter: BaseQuickAdapter<*, *>, item: BookPdfBean, position: Int) {
                if (LoginUtils.isLoggedIn()) {
                    when {
                        // Same rule as the catalog fragment: the match ignores case, the original
                        // URL is passed on, and other extensions are ignored.
                        item.resourceUrl.lowercase(Locale.getDefault()).endsWith(".pdf") -> {
                            PdfWebViewActivity.start(this@BookPdfListActivity, item.resourceUrl, item.name)
                        }

                        item.resourceUrl.lowercase(Locale.getDefault()).endsWith(".epub") -> {
                            WebActivity.launch(this@BookPdfListActivity, ApiUrls.epubUrl + ApiUrls.baseUrl + item.resourceUrl, item.name)
                        }
                    }
                } else {
                    LoginUtils.showLoginDialog(this@BookPdfListActivity)
                }
            }
        })

    }

    override fun createAdapter(): BaseQuickAdapter<BookPdfBean, *> {
        return BookPdfAdapter()
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // Setting the id again reruns the request, even when the id is unchanged, because every
        // setValue reaches switchMap; the offset is the next page's.
        loadData()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        refreshData()
    }

    override fun loadData() {
        viewModel.setBookId(bookId)
    }

    /**
     * Every emission of resultLiveData, whichever page request caused it, goes to setListData.
     */
    override fun initObserve() {
        observeResult(viewModel.resultLiveData) {
            setListData(it.data)
        }
    }

    override fun onRightClick(titleBar: TitleBar) {
        // Lazy, so the extras are read only when the guarded block runs; a missing extra becomes
        // an empty string.
        val link = lazy { intent.getStringExtra("link") ?: "" }
        val linkPwd = lazy { intent.getStringExtra("password") ?: "" }
        runIfNotDoubleClick {
            // Login is checked before the link, so a logged-out user sees the login dialog even
            // when no link exists. The password is not checked, and an empty one still appears in
            // the dialog.
            if (!LoginUtils.isLoggedIn()) {
                LoginUtils.showLoginDialog(this)
                return@runIfNotDoubleClick
            }

            if (TextUtils.isEmpty(link.value)) {
                showStringToast("暂无网盘下载数据")
                return@runIfNotDoubleClick
            }

            // run returns the dialog built by create(), and that dialog is then shown.
            ResourceDialog.ResourceBuilder(mActivity).run {
                setDescription(ResourcesUtils.getStringById(R.string.resource_down))
                setMessage(ResourcesUtils.getStringById(R.string.click_copy))
                setLink(link.value)
                setPassword(linkPwd.value)
                create()
            }.show()

        }
    }
}
