/*
 * Adapts one enqueued Retrofit call whose body is a ResultBean<Any> to a suspended coroutine,
 * resuming its continuation once. A server code of "0" resumes with the body, while transport
 * errors, a missing body or any other code end in a thrown CustomException.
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

// Resumes with the body when its code is "0", otherwise fails with a CustomException.
class ChangeOrderAddressCallback(private val continuation: Continuation<ResultBean<Any>>) : Callback<ResultBean<Any>> {
    /**
     * A continuation must not be resumed twice. Retrofit calls only one of onFailure and
     * onResponse per enqueued call, so each handler resumes exactly once.
     */
    override fun onFailure(call: Call<ResultBean<Any>>, error: Throwable) {
        error.printStackTrace()
        val msg = if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
        continuation.resumeWithException(CustomException("-2", msg, ResultBean::class.java.name == ResultListBean::class.java.name))
    }

    override fun onResponse(call: Call<ResultBean<Any>>, response: Response<ResultBean<Any>>) {
        val body: Any? = response.body()
        if (body == null) {
            // Code "-3" separates an empty or non-2xx response from a "-2" transport failure
            // raised in onFailure.
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
        } else if (body is ResultBean<*>) {
            val bean = body
            val code = bean.code
            if ("0" == code) {
                continuation.resume(bean as ResultBean<Any>)
            } else {
                continuation.resumeWithException(CustomException(code, bean.msg))
            }
        } else if (body is ResultListBean<*>) {
            val bean = body
            val code = bean.code
            // A list-shaped body with code "0" is resumed as the same object, while any other code
            // fails with true as the third argument.
            if ("0" == code) {
                continuation.resume(body as ResultBean<Any>)
            } else {
                continuation.resumeWithException(CustomException(code, bean.msg, true))
            }
        } else {
            continuation.resume(body as ResultBean<Any>)
        }
    }
}
