/*
 * Deletes an order by id and suspends on the enqueued call until DeleteOrderCallback resumes it.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

/**
 * 删除订单
 */
suspend fun deleteOrderRequest(id: Long): Result<ResultBean<Any>> {
    val map = hashMapOf<String, Any>("id" to id)

    RequestUtils.addCommonParams(map)
    val call = UserRepository.getApi().deleteOrder(map)
    // Failures resumed by the callback are thrown here and are never wrapped in the returned
    // Result.
    val result = suspendCoroutine<ResultBean<Any>> { continuation ->
        call.enqueue(DeleteOrderCallback(continuation))
    }
    return Result.success(result)
}
