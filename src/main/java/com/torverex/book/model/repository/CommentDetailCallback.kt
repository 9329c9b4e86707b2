/*
 * Turns one Retrofit call for a comment's detail into a resumed coroutine. The caller passes a
 * continuation, and the callback resumes it either with the parsed body or with a CustomException.
 * Transport failures become code "-2" and a missing body becomes "-3". A body whose code is not
 * "0" carries its own code and msg. Each branch resumes the continuation once, because a second
 * resume would throw IllegalStateException.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CommentDetailBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CommentDetailCallback(private val continuation: Continuation<Any?>) :
    Callback<ResultBean<CommentDetailBean>> {
    override fun onFailure(call: Call<ResultBean<CommentDetailBean>>, error: Throwable) {
        error.printStackTrace()
        // HttpException and UnknownHostException share the network message, and any other
        // throwable gets the generic request-error text. The class-name comparison below is false
        // here, since the two names differ.
        continuation.resumeWithException(
            CustomException(
                "-2",
                if (error is HttpException || error is UnknownHostException) {
                    "网络未连接，请检查网络设置"
                } else {
                    "接口请求错误"
                },
                // true when the expected body is a list result
                ResultBean::class.java.name == ResultListBean::class.java.name
            )
        )
    }

    override fun onResponse(
        call: Call<ResultBean<CommentDetailBean>>,
        response: Response<ResultBean<CommentDetailBean>>
    ) {
        val body: Any? = response.body()
        // Retrofit still calls onResponse for non-2xx statuses. There body() is null, so those
        // statuses end here as "-3" and not in onFailure.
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
            // Code "0" is the success marker. Any other code is passed on unchanged with the
            // server's msg.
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
            // A body of neither result type is passed through with no code check.
            continuation.resume(body)
        } else if (body is ResultListBean<*>) {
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
