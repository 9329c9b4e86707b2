/*
 * Bridges a Retrofit callback for a course list into a suspended coroutine. The caller hands over
 * its Continuation, and whichever of onFailure or onResponse Retrofit invokes resumes it exactly
 * once, either with the response body or with a CustomException. Every branch below ends in a
 * single resume call, so any new branch must also resume, or the awaiting coroutine never
 * continues.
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

class HomeCourseCallback(private val continuation: Continuation<Any?>) :
    Callback<ResultListBean<CourseBean>> {
    override fun onFailure(call: Call<ResultListBean<CourseBean>>, error: Throwable) {
        // Transport failures resume with code "-2". The message depends on whether the error is an
        // HttpException or an UnknownHostException.
        error.printStackTrace()
        continuation.resumeWithException(
            CustomException(
                "-2",
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误",
                true
            )
        )
    }

    override fun onResponse(
        call: Call<ResultListBean<CourseBean>>,
        response: Response<ResultListBean<CourseBean>>
    ) {
        // A missing body resumes with "-3". A wrapper body resumes normally only when its code is
        // "0". For example, a ResultListBean with code "1001" becomes CustomException("1001", msg,
        // true).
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
                continuation.resume(body)
            }
        }
    }
}
