/*
 * Loads one book by id. It chooses a guest or a per-user endpoint from the login state, then
 * suspends until that endpoint's callback resumes.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.BookBean
import com.torverex.book.utils.LoginUtils
import kotlin.coroutines.suspendCoroutine

/**
 * The login state is read once before enqueueing, so a login change during the request does not
 * switch endpoints.
 */
suspend fun bookDetail(id: Long): Result<ResultBean<BookBean>> = if (!LoginUtils.isLoggedIn()) { // 未登录用户
    Result.success(suspendCoroutine<Any?> {
        BookRepository.service.getBook(id).enqueue(
            BookDetailGuestCallback(
                it
            )
        )
    } as ResultBean<BookBean>)
} else {  // 已登录用户
    Result.success(suspendCoroutine<Any?> {
        // The logged-in request also sends LoginUtils.getUsername() alongside the id.
        BookRepository.service.getBookForUser(id, LoginUtils.getUsername()).enqueue(
            BookDetailLoggedInCallback(
                it
            )
        )
    } as ResultBean<BookBean>)
}
