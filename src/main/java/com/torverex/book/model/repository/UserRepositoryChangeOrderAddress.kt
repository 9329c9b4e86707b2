/*
 * Hands the caller's own map, not a copy, to addCommonParams and the API call, then suspends until
 * ChangeOrderAddressCallback resumes or throws.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

suspend fun changeOrderAddress(hashMap: HashMap<String, Any>): Result<ResultBean<Any>> = Result.success(suspendCoroutine<ResultBean<Any>> { continuation ->
    val api = UserRepository.getApi()
    RequestUtils.addCommonParams(hashMap)
    api.editOrderAddress(hashMap).enqueue(ChangeOrderAddressCallback(continuation))
})
