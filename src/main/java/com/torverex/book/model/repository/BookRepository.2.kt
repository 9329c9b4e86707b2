package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.book.bean.BookBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

object BookRepository {

    /**
     * Read through on every access rather than stored in this object.
     */
    private val service: BookBusiness get() = ServiceHelper.service

    suspend fun searchBookList(id: String, start: Int): Result<ResultListBean<BookBean>> {

        val bean = suspendCoroutine<ResultListBean<BookBean>> {
            service.bookList(
                schoolId = id,
                classifyId = start
            ).enqueue(SearchBookListFallbackCallback(it))
        }
        return Result.success(bean)
    }

    suspend fun updateCart(bookId: Long, quantity: Int): Result<ResultBean<Any>> {
        val params = hashMapOf<String, Any>(
            "book_id" to bookId,
            "user_id" to LoginUtils.userId,
            "quantity" to quantity
        )
        RequestUtils.addCommonParams(params)
        // Suspends until UpdateCartCallback resumes; a non-"0" code, null body or transport
        // failure is thrown here, so callers never receive a failed Result.
        val bean = suspendCoroutine<ResultBean<Any>> {
            service.updateCartQuantity(params).enqueue(UpdateCartCallback(it))
        }
        return Result.success(bean)
    }
}
