/*
 * Adapts the Retrofit callback for bookshelf courses to the continuation of getBookshelfCourse.
 * Transport failures become code -2 and a null body becomes -3. A wrapped body with code "0"
 * resumes normally, while any other code is thrown with the server's message. Each branch resumes
 * exactly once, so the suspended caller is released on every outcome.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CourseBean
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

/**
 * The continuation is owned by a single enqueued call, and it must not be reused for a second
 * request.
 */
class BookshelfCourseCallback (private val continuation: Continuation<ResultListBean<CourseBean>>
) : Callback<ResultListBean<CourseBean>> {

    override fun onFailure(call: Call<ResultListBean<CourseBean>>, t: Throwable) {

        t.printStackTrace()
        // The -2 code lets callers tell connectivity problems apart from server-side codes.
        val code = "-2"
        val msg =
            if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置"
            else "接口请求错误"
        // Both sides of the comparison name the same class, so the list flag passed here is always
        // true.
        continuation.resumeWithException(CustomException(code, msg, ResultListBean::class.java.name == ResultListBean::class.java.name))

    }

    override fun onResponse(call: Call<ResultListBean<CourseBean>>, response: Response<ResultListBean<CourseBean>>) {

        val body = response.body()
        // A null body covers both empty 2xx replies and error statuses, all reported as -3.
        if (body == null) {
            continuation.resumeWithException(
                CustomException("-3", "接口请求错误")
            )
        } else {
            when (body) {
                is ResultBean<*> -> {//是这种类型的肯定不为空
                    val code = body.code
                    if (code == "0") continuation.resume(
                        body
                    )
                    else continuation.resumeWithException(
                        CustomException(
                            code,
                            body.msg
                        )
                    )
                }
                is ResultListBean<*> -> {
                    val code = body.code
                    if (code == "0") continuation.resume(
                        body
                    )
                    else continuation.resumeWithException(
                        CustomException(
                            code,
                            body.msg,
                            true
                        )
                    )
                }
                else -> {//不含基类，直接是实体类
                    // Bodies that are neither wrapper type are resumed as they are, without
                    // checking any code.
                    continuation.resume(
                        body
                    )
                }
            }
        }
    }

}
