/*
 * Fetches one page of the search book list through homeBookList and suspends until
 * SearchBookListCallback resumes.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BookBean
import kotlin.coroutines.suspendCoroutine

/**
 * 搜索商品列表
 */
suspend fun searchBookListRequest(type: Int, start: Int): Result<ResultListBean<BookBean>> {
    // start is the paging offset forwarded to homeBookList.
    val call = BookRepository.service.homeBookList(type = type, start = start)
    val bean = suspendCoroutine<ResultListBean<BookBean>> { continuation -> call.enqueue(SearchBookListCallback(continuation)) }
    // Callback errors surface as thrown exceptions, never as Result.failure.
    return Result.success(bean)
}
