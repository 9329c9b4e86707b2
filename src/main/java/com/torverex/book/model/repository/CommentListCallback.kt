/*
 * Connects a Retrofit call for a page of course comments to a suspended coroutine and settles it
 * once per call. Network-level failures in onFailure resume with CustomException code "-2". A null
 * body resumes with "-3". A parsed body is checked for the success code "0" before it is handed
 * back, and otherwise its code and msg become the exception.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CommendBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CommentListCallback(private val continuation: Continuation<Any?>) :
    Callback<ResultListBean<CommendBean>> {
    override fun onFailure(call: Call<ResultListBean<CommendBean>>, error: Throwable) {
        error.printStackTrace()
        // The message depends on the throwable type. The third argument compares a class name with
        // itself, so it is true, matching the true passed below for a failing list body.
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
        call: Call<ResultListBean<CommendBean>>,
        response: Response<ResultListBean<CommendBean>>
    ) {
        val body: Any? = response.body()
        // A non-2xx response also lands here with a null body, so it becomes "-3".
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
            // Bodies that are not result beans skip the code check entirely.
            continuation.resume(body)
        } else if (body is ResultListBean<*>) {
            // Only code "0" resumes normally, and every other code becomes an exception marked
            // with true.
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
