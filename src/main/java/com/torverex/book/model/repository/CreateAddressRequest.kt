/*
 * Sends a new delivery address for the logged-in user to the server and suspends until
 * CreateAddressCallback resumes with the reply, then wraps that body in a successful Result.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.book.bean.AddressBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.suspendCoroutine

/**
 * 新建收货地址
 */
suspend fun createAddressRequest(address: AddressBean): Result<ResultBean<Any>> {
    val map = hashMapOf<String, Any>()
    map["user_id"] = LoginUtils.getUserId()
    map["name"] = address.name
    map["phone_number"] = address.phone
    map["province"] = address.province
    map["city"] = address.city
    map["region"] = address.region
    map["detail_address"] = address.detailAddress
    map["default_status"] = address.defaultStatus

    // Shared request parameters go into the same map as the address fields, so they are sent along
    // with them.
    RequestUtils.addCommonParams(map)
    val call = UserRepository.getApi().addUserAddress(map)
    val result = suspendCoroutine<ResultBean<Any>> { continuation ->
        call.enqueue(CreateAddressCallback(continuation))
    }
    return Result.success(result)
}
