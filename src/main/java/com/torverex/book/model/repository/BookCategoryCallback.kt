/*
 * Bridges a Retrofit category-list request into a suspended coroutine. The callback resumes it
 * with the body when the code is "0", and with a CustomException otherwise.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CategoryBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Holds the caller's continuation, which must be resumed exactly once; Retrofit calls only one of
 * onFailure or onResponse per enqueued call.
 */
internal class BookCategoryCallback(
    private val continuation: Continuation<Any?>
): Callback<ResultListBean<CategoryBean>> {
    /**
     * Runs when no HTTP response was obtained, so the waiting caller sees a thrown exception with
     * code "-2".
     */
    override fun onFailure(call: Call<ResultListBean<CategoryBean>>, error: Throwable) {
        error.printStackTrace()
        // HttpException and UnknownHostException get the network-not-connected text; every other
        // error gets the generic request-error text.
        val message = if (error is HttpException || error is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        // The third argument compares a class name with itself, so it is always true here.
        continuation.resumeWithException(CustomException("-2", message, ResultListBean::class.java.name == ResultListBean::class.java.name))
    }

    override fun onResponse(
        call: Call<ResultListBean<CategoryBean>>,
        response: Response<ResultListBean<CategoryBean>>
    ) {
        // The body is typed Any? so it can be tested against both wrapper types. Branches are
        // tried in order, so a body matching ResultBean never reaches the ResultListBean branch.
        when (val body: Any? = response.body()) {
            null -> {
                // A missing body (for example, a non-2xx response) is reported with code "-3".
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            }
            is ResultBean<*> -> {
                if (body.code == "0") {  // 成功
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg))
                }
            }
            is ResultListBean<*> -> {
                if (body.code == "0") {  // 成功
                    continuation.resume(body)
                } else {
                    // Same as the ResultBean case, but the flag true is also passed.
                    continuation.resumeWithException(CustomException(body.code, body.msg, true))
                }
            }
            else -> {
                // Any other body type is passed through without a code check.
                continuation.resume(body)
            }
        }
    }
}
