/*
 * Adapts a Retrofit call returning ResultBean<Any> into a coroutine result by resuming the
 * Continuation supplied at construction. Each callback path below resumes it exactly once, with
 * the body on success or a CustomException on failure.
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
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class LessonStudyCallback(private val continuation: Continuation<Any?>): Callback<ResultBean<Any>> {
    override fun onFailure(call: Call<ResultBean<Any>>, error: Throwable) {
        // The trace is only printed. The coroutine then receives code "-2", with the message
        // chosen by whether the error is an HttpException or an UnknownHostException, and false as
        // the third argument.
        error.printStackTrace()
        continuation.resumeWithException(
            CustomException(
                "-2",
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误",
                false
            )
        )
    }

    override fun onResponse(
        call: Call<ResultBean<Any>>,
        response: Response<ResultBean<Any>>
    ) {
        // A null body maps to "-3". A wrapper body passes through only when its code equals "0";
        // otherwise its code and msg become the exception.
        when (val body: Any? = response.body()) {
            null -> continuation.resumeWithException(
                CustomException(
                    "-3",
                    "接口请求错误"
                )
            )
            is ResultBean<*> -> {
                if (body.code == "0") {
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg))
                }
            }
            is ResultListBean<*> -> {
                if (body.code == "0") {
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg, true))
                }
            }
            else -> {
                // A body of any other type resumes unchanged, with no code check.
                continuation.resume(body)
            }
        }
    }
}
