/*
 * Bridges a Retrofit callback for a single-course response into a suspended coroutine: whichever
 * callback Retrofit invokes resumes the held continuation once, either with the body or with a
 * CustomException. Transport failures map to code "-2", a missing body to "-3", and a body whose
 * code is not "0" to an exception carrying that code and message.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CourseBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class CourseDetailCallback(private val continuation: Continuation<ResultBean<CourseBean>>) : Callback<ResultBean<CourseBean>> {
    override fun onFailure(call: Call<ResultBean<CourseBean>>, error: Throwable) {
        // Logs the trace, because the caller receives only the mapped CustomException below and
        // not the original Throwable.
        error.printStackTrace()
        continuation.resumeWithException(
            CustomException(
            "-2",
            if (error is HttpException || error is UnknownHostException) "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e" else "\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef",
            ResultBean::class.java.name == ResultListBean::class.java.name
        )
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(call: Call<ResultBean<CourseBean>>, response: Response<ResultBean<CourseBean>>) {
        // Typed as Any? so the instance checks below can test it against both wrapper classes.
        val body: Any? = response.body()
        if (null == body) {
            continuation.resumeWithException(
                CustomException(
                    "-3", "\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef"))
        } else {
            // A code of "0" marks a successful response
            if (body is ResultBean<*>) {
                if ("0" == body.code) {
                    continuation.resume(body as ResultBean<CourseBean>)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg))
                }
            } else if (body is ResultListBean<*>) {
                if ("0" == body.code) {
                    continuation.resume(body as ResultBean<CourseBean>)
                } else {
                    // The third argument true is passed only for list-shaped bodies.
                    continuation.resumeWithException(CustomException(body.code, body.msg, true))
                }
            } else {
                continuation.resume(body as ResultBean<CourseBean>)
            }
        }

    }
}
