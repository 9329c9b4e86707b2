/*
 * Deletes cart entries by sending cart_ids plus the shared common parameters. It suspends until
 * DeleteCartCallback resumes, so errors are thrown as CustomException and the returned Result is
 * always a success.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

suspend fun BookRepository.deleteCartRequest(cartId: String): Result<ResultBean<Any>> {
    val params = HashMap<String, Any>()
    params["cart_ids"] = cartId
    RequestUtils.addCommonParams(params)
    val bean = suspendCoroutine { continuation: Continuation<Any?> ->
        service.deleteFromCart(params).enqueue(DeleteCartCallback(continuation))
    } as ResultBean<Any>
    return Result.success(bean)
}
