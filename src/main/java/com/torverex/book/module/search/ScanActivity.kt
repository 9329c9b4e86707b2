/*
 * Handles scan results by pulling a book id out of a link, or by treating any other text as an
 * ISBN. For an id it asks the view model for book details; for an ISBN it asks for a search. The
 * observers open the first book found and close the screen. Each path that finds nothing shows a
 * toast and restarts the camera preview after a delay so scanning can continue.
 */
package com.torverex.book.module.search

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap

import com.google.zxing.Result
import com.torverex.base.base.BaseActivity
import com.torverex.base.utils.PublicUtils
import com.torverex.base.utils.ktxRunOnUiDelay
import com.torverex.base.utils.showStringToast
import com.torverex.base.zxing.CaptureActivity
import com.torverex.book.module.book.detail.BookDetailActivity
import com.torverex.book.module.book.detail.BookDetailViewModel

/**
 * 扫码搜索书籍
 */
class ScanActivity : CaptureActivity<BookDetailViewModel>() {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ScanActivity::class.java)
            context.startActivity(BaseActivity.wrapIntent(context, intent))
        }
    }

    override fun onDecoded(rawResult: Result, bitmap: Bitmap?, scale: Float) {
        super.onDecoded(rawResult, bitmap, scale)
        val contents = rawResult.text
        if (contents.isNullOrEmpty()) {
            showStringToast("没有找到相关书籍！")
            reset()
        } else {
            if (PublicUtils.isHttpUrl(contents)) {
                val split = contents.split("?")
                if (split.size == 2) {   // ?是链接分隔符 分隔只有携带了参数的链接才算是搜索书籍
                    val params = split[1]
                    val queryPairs = params.split("&")
                    var found = false
                    for(s in queryPairs) {
                        val keyValue = s.split("=")   // key value
                        if (keyValue[0] == "bookId") {
                            found = true
                            // Only the first bookId pair is used. A missing or non-numeric value,
                            // such as "bookId=" or "bookId=ab", loads id 0.
                            viewModel.loadBookDetail(keyValue.getOrNull(1)?.toLongOrNull() ?: 0)
                            break
                        }
                    }
                    if (!found) {
                        showStringToast("没有找到相关书籍！")
                        reset()
                    }
                } else {
                    showStringToast("没有找到相关书籍！")
                    reset()
                }
            } else {
                // Any text that is not an http link, such as a barcode number, is sent as an ISBN
                // search.
                viewModel.searchByIsbn(contents)
            }
        }
    }

    /**
     * 重置
     */
    private fun reset() {
        // Waits 1000 ms before restarting the preview, so the toast can be seen and the same code
        // is not decoded again at once.
        ktxRunOnUiDelay(1_000) {
            handler?.restartPreview()
        }
    }

    override fun initObserve() {
        // A failed detail request just resumes scanning; a successful one opens that book and
        // closes this screen.
        observeResult(viewModel.bookDetailResult, {
            reset()
        }) {
            BookDetailActivity.startByBook(this, it.data)  // 跳转到扫码找到的图书详情
            finish()
        }
        observeResult(viewModel.isbnBookListResult, {
            reset()
        }) {
            val data = it.data
            // Only the first match is opened, even when the ISBN search returns several books.
            if (it.data.isNotEmpty()) {    // 有搜到图书
                // 只跳转到第一本图书
                BookDetailActivity.startByBook(this, data[0])
                finish()
            } else {
                showStringToast("没有找到相关书籍！")
                reset()
            }
        }
    }
}
