/*
 * Sends the caller's map to the user API's thirdLogin endpoint and suspends until the callback
 * fires, yielding a ResultBean of LoginBean. Success needs a non-null body with code "0".
 * Transport failures, a null body and any other code each resume the coroutine with a
 * CustomException instead.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.LoginBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

/**
 * Because errors are thrown rather than returned, callers get either Result.success of the body or
 * a CustomException.
 */
suspend fun thirdLogin(map: HashMap<String, Any>) = Result.success(suspendCoroutine<ResultBean<LoginBean>> { continuation ->
    val call = UserRepository.getApi().thirdLogin(map)
    call.enqueue(object : Callback<ResultBean<LoginBean>> {
        override fun onFailure(call: Call<ResultBean<LoginBean>>, error: Throwable) {
            error.printStackTrace()
            // The transport error code is "-2" in both branches, and only the message differs: the
            // not-connected one for HttpException or UnknownHostException.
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

        override fun onResponse(
            call: Call<ResultBean<LoginBean>>,
            response: Response<ResultBean<LoginBean>>
        ) {
            val body = response.body()
            // Retrofit leaves the body null for non-2xx statuses and empty bodies, so those become
            // code "-3"; the return prevents a second resume.
            if (body == null) {
                continuation.resumeWithException(
                    CustomException("-3", "接口请求错误")
                )
                return
            }
            when (val result: Any = body) {
                is ResultBean<*> -> {
                    // Only code "0" resumes normally; otherwise the server's code and msg are
                    // copied into the exception.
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
