/*
 * Sends the Long id under "id" along with common parameters, then suspends until
 * ConfirmReceiveCallback resumes. Failures throw a CustomException rather than yielding
 * Result.failure.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

suspend fun confirmReceive(id: Long): Result<ResultBean<Any>> = Result.success(suspendCoroutine<ResultBean<Any>> {

    val api = UserRepository.getApi()
    val params = hashMapOf<String, Any>("id" to id)
    RequestUtils.addCommonParams(params)
    api.confirmReceive(params).enqueue(ConfirmReceiveCallback(it))
})
