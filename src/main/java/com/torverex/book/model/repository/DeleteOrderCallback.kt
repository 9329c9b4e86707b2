/*
 * Converts the outcome of the order-deletion call into one resume of the waiting coroutine.
 * Transport errors become CustomException with code -2 and a network or generic message, a missing
 * body becomes code -3, and a bean whose code differs from "0" becomes an exception carrying that
 * code. Every other body resumes the caller as it is.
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

class DeleteOrderCallback(private val continuation: Continuation<ResultBean<Any>>) : Callback<ResultBean<Any>> {

    override fun onFailure(call: Call<ResultBean<Any>>, error: Throwable) {
        error.printStackTrace()
        val message = if (error is HttpException || error is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        continuation.resumeWithException(
            CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name)
        )
    }

    override fun onResponse(call: Call<ResultBean<Any>>, response: Response<ResultBean<Any>>) {
        val result: Any? = response.body()
        if (result == null) {
            // The early return matters: a null body would otherwise reach the last else and resume
            // a second time.
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            return
        }

        // the body may be any response bean type, so it is handed on without a type check
        @Suppress("UNCHECKED_CAST")
        val target = continuation as Continuation<Any?>

        if (result is ResultBean<*>) {
            if (result.code == "0") {
                // Code "0" is the single success value; any other string, such as "500", is raised
                // as CustomException.
                target.resume(result)
            } else {
                continuation.resumeWithException(CustomException(result.code, result.msg))
            }
        } else if (result is ResultListBean<*>) {
            if (result.code == "0") {
                target.resume(result)
            } else {
                // For list beans, true is passed as the extra exception argument, unlike the
                // ResultBean branch above.
                continuation.resumeWithException(CustomException(result.code, result.msg, true))
            }
        } else {
            target.resume(result)
        }

    }

}
