/*
 * Resumes a suspended coroutine with the outcome of a Retrofit call for course categories.
 * onFailure maps transport errors to CustomException "-2" with a message chosen by the error type.
 * onResponse maps a null body to "-3", passes a result bean on when its code is "0", and turns
 * other codes into exceptions with the server's code and msg. Each path calls resume or
 * resumeWithException once, and only once is allowed.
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

class CourseCategoryCallback(private val continuation: Continuation<Any?>) :
    Callback<ResultListBean<CategoryBean>> {
    override fun onFailure(call: Call<ResultListBean<CategoryBean>>, error: Throwable) {
        error.printStackTrace()
        // An HttpException or UnknownHostException selects the network message. The third argument
        // is true because it compares ResultListBean's name with itself.
        continuation.resumeWithException(
            CustomException(
                "-2",
                if (error is HttpException || error is UnknownHostException) {
                    "网络未连接，请检查网络设置"
                } else {
                    "接口请求错误"
                },
                // true when the expected body is a list result
                ResultListBean::class.java.name == ResultListBean::class.java.name
            )
        )
    }

    override fun onResponse(
        call: Call<ResultListBean<CategoryBean>>,
        response: Response<ResultListBean<CategoryBean>>
    ) {
        val body: Any? = response.body()
        // A non-2xx status reaches onResponse with body() null and is reported as "-3".
        if (body == null) {
            continuation.resumeWithException(
                CustomException(
                    "-3",
                    "接口请求错误"
                )
            )
            return
        }
        if (body is ResultBean<*>) {
            if (body.code == "0") {
                continuation.resume(body)
            } else {
                continuation.resumeWithException(
                    CustomException(
                        body.code,
                        body.msg
                    )
                )
            }
        } else if (body !is ResultListBean<*>) {
            // A body that is neither result type is returned unchecked.
            continuation.resume(body)
        } else if (body is ResultListBean<*>) {
            // "0" means success. For any other code, the exception carries the code, the msg and
            // true.
            if (body.code == "0") {
                continuation.resume(body)
            } else {
                continuation.resumeWithException(
                    CustomException(
                        body.code,
                        body.msg,
                        true
                    )
                )
            }
        }
    }
}
