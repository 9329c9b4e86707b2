/*
 * Fetches e-books recommended for a book id and suspends until GetRecommendEBookCallback resumes.
 * No common parameters are added here, and errors are thrown.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BookBean
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

suspend fun BookRepository.getRecommendEBookRequest(bookId: Long): Result<ResultListBean<BookBean>> {
    val call = service.recommendEBooks(bookId)
    val bean = suspendCoroutine { continuation: Continuation<Any?> ->
        call.enqueue(GetRecommendEBookCallback(continuation))
    } as ResultListBean<BookBean>
    return Result.success(bean)
}
