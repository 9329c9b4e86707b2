package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BookBean
import kotlin.coroutines.suspendCoroutine

/**
 * 根据书名/ISBN搜索商品列表
 */
suspend fun searchBookByNameIsbnRequest(start: Int, name: String?, isbn: String?): Result<ResultListBean<BookBean>> {
    // name and isbn are sent together with the paging start; a null one is left out.
    val call = BookRepository.service.bookList(start = start, name = name, isbn = isbn)
    val bean = suspendCoroutine<ResultListBean<BookBean>> { continuation -> call.enqueue(SearchBookByNameIsbnCallback(continuation)) }
    // Failures are thrown from suspendCoroutine as CustomException, not wrapped in Result.failure.
    return Result.success(bean)
}
