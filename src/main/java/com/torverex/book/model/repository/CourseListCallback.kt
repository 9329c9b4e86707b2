/*
 * Adapts the Retrofit callback of the course-list request to the continuation suspended in
 * courseList. Each outcome resumes the continuation once. A transport failure throws
 * CustomException "-2" and a missing body throws "-3". A body with a code other than "0" throws
 * that code and message, and every other body is handed back cast to ResultListBean<CourseBean>.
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

internal class CourseListCallback(private val continuation: Continuation<ResultListBean<CourseBean>>) : Callback<ResultListBean<CourseBean>> {
    override fun onFailure(call: Call<ResultListBean<CourseBean>>, error: Throwable) {
        // The trace is printed because the CustomException built next does not receive the
        // original error.
        error.printStackTrace()
        continuation.resumeWithException(CustomException(
            "-2",
            if (error is HttpException || error is UnknownHostException) "\u7f51\u7edc\u672a\u8fde\u63a5\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u8bbe\u7f6e" else "\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef",
            ResultListBean::class.java.name == ResultListBean::class.java.name
        )
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun onResponse(
        call: Call<ResultListBean<CourseBean>>,
        response: Response<ResultListBean<CourseBean>>
    ) {
        // Widened to Any? so it can be tested against both wrapper types.
        val body: Any? = response.body()
        if (null == body) {
            continuation.resumeWithException(CustomException(
                "-3",
                "\u63a5\u53e3\u8bf7\u6c42\u9519\u8bef"
            ))
        } else {
            // A code of "0" marks a successful response
            if (body is ResultBean<*>) {
                if ("0" == body.code) {
                    continuation.resume(body as ResultListBean<CourseBean>)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg))
                }
            } else if (body is ResultListBean<*>) {
                if ("0" == body.code) {
                    continuation.resume(body as ResultListBean<CourseBean>)
                } else {
                    // Only this branch passes true as the third argument.
                    continuation.resumeWithException(CustomException(body.code, body.msg, true))
                }
            } else {
                continuation.resume(body as ResultListBean<CourseBean>)
            }
        }
    }
}
