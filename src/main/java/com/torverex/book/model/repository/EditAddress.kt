/*
 * Sends an edited address for the logged-in user to the server and suspends until the reply
 * arrives. A parameter map is built from the AddressBean plus the current user id and the common
 * request fields. The map is sent through an enqueued Retrofit call, and its callback resumes the
 * coroutine with either the response body or a CustomException. A body whose code is "0" is
 * returned wrapped in Result.success. Network errors, an empty body and non-zero codes leave the
 * function as a thrown CustomException rather than as Result.failure.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.AddressBean
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import java.net.UnknownHostException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

@Suppress("UNCHECKED_CAST")
suspend fun editAddress(address: AddressBean): Result<ResultBean<Any>> {
    // Keys here are the server's field names, so address.phone goes out as phone_number and
    // detailAddress as detail_address. user_id comes from LoginUtils, not from the bean.
    val map = hashMapOf<String, Any>(
        "id" to address.id,
        "user_id" to LoginUtils.getUserId(),
        "name" to address.name,
        "phone_number" to address.phone,
        "province" to address.province,
        "city" to address.city,
        "region" to address.region,
        "detail_address" to address.detailAddress,
        "default_status" to address.defaultStatus
    ).apply {
        RequestUtils.addCommonParams(this)
    }

    // suspendCoroutine bridges Retrofit's callback style: the coroutine stays suspended until one
    // of the callbacks below resumes it, and Retrofit invokes one of them per enqueue, so the
    // continuation is resumed once.
    val bean = suspendCoroutine<Any?> { continuation ->
        UserRepository.getApi().editUserAddress(map).enqueue(object : Callback<ResultBean<Any>> {
            override fun onFailure(call: Call<ResultBean<Any>>, t: Throwable) {
                t.printStackTrace()
                // An HTTP error or an unresolvable host gets the network-not-connected message;
                // any other throwable gets the generic request-error message.
                val errorMsg = if (t is HttpException || t is UnknownHostException) {
                    "网络未连接，请检查网络设置"
                } else {
                    "接口请求错误"
                }
                // Code "-2" marks a transport failure. The last argument compares two different
                // class names, so it is false here, the same flag value the single-result branch
                // leaves out.
                continuation.resumeWithException(CustomException("-2", errorMsg, ResultBean::class.java.name == ResultListBean::class.java.name))
            }

            override fun onResponse(call: Call<ResultBean<Any>>, response: Response<ResultBean<Any>>) {
                // Retrofit's body() is null when the HTTP status is not successful, and that case
                // is reported as code "-3".
                when (val result: Any? = response.body()) {
                    null -> {
                        continuation.resumeWithException(CustomException("-3", "接口请求错误"))
                    }

                    is ResultBean<*> -> {
                        // The server signals success with code "0"; any other code is thrown with
                        // the server's own code and msg.
                        when (result.code) {
                            "0" -> {
                                continuation.resume(result)
                            }

                            else -> {
                                continuation.resumeWithException(CustomException(result.code, result.msg))
                            }
                        }
                    }

                    is ResultListBean<*> -> {
                        when (result.code) {
                            "0" -> {
                                continuation.resume(result)
                            }

                            else -> {
                                // The list-shaped failure passes true as the third argument,
                                // unlike the single-result branch.
                                continuation.resumeWithException(CustomException(result.code, result.msg, true))
                            }
                        }
                    }

                    else -> continuation.resume(result)
                }
            }
        })
    }

    // This line is reached only when a callback resumed normally, because resumeWithException
    // makes suspendCoroutine throw instead.
    return Result.success(bean as ResultBean<Any>)
}
