/*
 * Fetches one page of the home book list, picking the filter from isRecommend and suspending until
 * the callback resumes.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BookBean
import kotlin.coroutines.suspendCoroutine

/**
 * 推荐商品列表
 */
suspend fun homeBookListRequest(isRecommend: Int?, isHot: Int?, start: Int, count: Int): Result<ResultListBean<BookBean>> {
    // A null or 0 isRecommend queries by isHot; any other value, e.g. 1, queries by isRecommend
    // instead.
    val bean = if (isRecommend == null || isRecommend == 0) {
        val call = BookRepository.service.bookList(isHot = isHot, start = start, count = count)
        suspendCoroutine<Any?> { continuation -> call.enqueue(HomeBookListCallback(continuation)) } as ResultListBean<BookBean>
    } else {
        val call = BookRepository.service.bookList(isRecommend = isRecommend, start = start, count = count)
        suspendCoroutine<ResultListBean<BookBean>> { continuation -> call.enqueue(HomeBookListCallback2(continuation)) }
    }
    // Callback failures are thrown out of suspendCoroutine, so this only ever returns success.
    return Result.success(bean)
}
