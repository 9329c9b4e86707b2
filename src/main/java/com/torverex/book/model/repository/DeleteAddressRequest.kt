/*
 * Deletes one delivery address by id, suspending until DeleteAddressCallback resumes; server
 * errors and failures come out as a thrown CustomException rather than a failed Result.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

/**
 * 删除收货地址
 */
suspend fun deleteAddressRequest(id: Long): Result<ResultBean<Any>> {
    val map = hashMapOf<String, Any>("id" to id)

    RequestUtils.addCommonParams(map)
    val call = UserRepository.getApi().deleteUserAddress(map)
    val result = suspendCoroutine<ResultBean<Any>> { continuation ->
        call.enqueue(DeleteAddressCallback(continuation))
    }
    return Result.success(result)
}
