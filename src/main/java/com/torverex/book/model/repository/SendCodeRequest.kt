/*
 * Requests an SMS code with a caller-built parameter map and suspends until Retrofit's callback
 * answers. The callback resumes the coroutine once: with the body when its code is "0", otherwise
 * with a CustomException. That exception's code marks a transport failure ("-2"), a missing body
 * ("-3") or the server's own code.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * The map goes to the API as given, and no user id or common parameters are added here. Failures
 * are thrown, so the Result wrapper only ever holds a success.
 */
suspend fun sendCode(map: HashMap<String, Any>) = Result.success(suspendCoroutine<ResultBean<Any>> { continuation ->
    val call = UserRepository.getApi().sendSmsCode(map)
    call.enqueue(object : Callback<ResultBean<Any>> {
        override fun onFailure(call: Call<ResultBean<Any>>, error: Throwable) {
            error.printStackTrace()
            // HttpException and UnknownHostException map to the not-connected message, and
            // everything else maps to the generic request-error message.
            val message = if (error !is HttpException && error !is UnknownHostException) {
                "接口请求错误"
            } else {
                "网络未连接，请检查网络设置"
            }
            // The last flag marks whether the expected body is a list result
            continuation.resumeWithException(
                CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name)
            )
        }

        override fun onResponse(call: Call<ResultBean<Any>>, response: Response<ResultBean<Any>>) {
            val body = response.body()
            if (body == null) {
                continuation.resumeWithException(
                    CustomException("-3", "接口请求错误")
                )
                // Without this return the continuation would be resumed twice.
                return
            }
            when (val result: Any = body) {
                is ResultBean<*> -> {
                    // Any code but "0" fails; for example, code "1" with msg m throws
                    // CustomException("1", m).
                    when (result.code) {
                        "0" -> {
                            continuation.resume(body)
                        }
                        else -> continuation.resumeWithException(
                            CustomException(result.code, result.msg)
                        )
                    }
                }
                is ResultListBean<*> -> {
                    when (result.code) {
                        "0" -> {
                            continuation.resume(body)
                        }
                        else -> continuation.resumeWithException(
                            CustomException(result.code, result.msg, true)
                        )
                    }
                }
                else -> continuation.resume(body)
            }
        }
    })
})
