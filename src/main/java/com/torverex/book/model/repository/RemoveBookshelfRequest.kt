/*
 * Removes an item from the signed-in user's bookshelf and turns Retrofit's callback into a suspend
 * function. The request map gets the user id, type and id, then the shared common parameters, and
 * is enqueued. The callback resumes the coroutine once, with the body on code "0" or with a
 * CustomException otherwise.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.utils.LoginUtils
import com.torverex.book.utils.RequestUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Errors are thrown from the suspension point, so the returned Result is always a success and
 * callers must catch CustomException themselves.
 */
suspend fun removeBookshelf(
    type: String,
    id: Long
) = Result.success(suspendCoroutine<ResultBean<Any>> { continuation ->
    val map = hashMapOf<String, Any>()
    map["user_id"] = LoginUtils.getUserId()
    map["type"] = type
    map["id"] = id

    val api = UserRepository.getApi()
    // The common parameters are merged after the specific keys and before the call is built, so
    // the request carries both.
    RequestUtils.addCommonParams(map)
    val call = api.removeFromBookshelf(map)
    call.enqueue(object : Callback<ResultBean<Any>> {
        override fun onFailure(call: Call<ResultBean<Any>>, error: Throwable) {
            error.printStackTrace()
            // Any throwable other than these two, such as a timeout, gets the generic
            // request-error message; both cases use code "-2".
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
            // Retrofit gives a null body for non-2xx statuses, so HTTP errors arrive here as code
            // "-3" rather than in onFailure.
            if (body == null) {
                continuation.resumeWithException(
                    CustomException("-3", "接口请求错误")
                )
                // Returning stops a second resume, which suspendCoroutine would reject.
                return
            }
            when (val result: Any = body) {
                is ResultBean<*> -> {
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
