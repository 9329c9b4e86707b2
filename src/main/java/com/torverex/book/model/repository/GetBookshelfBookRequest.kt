/*
 * Loads one page of the logged-in user's bookshelf and suspends until GetBookshelfBookCallback
 * resumes. Errors arrive as thrown CustomException, not as Result.failure.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.BookBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

suspend fun BookRepository.getBookshelfBookRequest(start: Int): Result<ResultListBean<BookBean>> {
    // Without a login, no request is sent and the call throws at once.
    if (!LoginUtils.isLoggedIn()) {
        throw CustomException("接口请求错误", "", true)
    }
    val params = HashMap<String, Any>()
    params["user_id"] = LoginUtils.getUserId()
    params["start"] = start
    // Page size is fixed at 20 for every request, whatever start is.
    params["count"] = 20
    RequestUtils.addCommonParams(params)
    val bean = suspendCoroutine { continuation: Continuation<Any?> ->
        service.getBookshelfBooks(params).enqueue(GetBookshelfBookCallback(continuation))
    } as ResultListBean<BookBean>
    return Result.success(bean)
}
