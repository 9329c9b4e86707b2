/*
 * Adapts the Retrofit callback for the logged-in book-detail request into a coroutine resumption.
 * A code of "0" yields the body; a failure, an empty body or any other code yields a
 * CustomException.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.BookBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Resumes the bookDetail continuation once, from whichever override Retrofit calls.
 */
internal class BookDetailLoggedInCallback(
    private val continuation: Continuation<Any?>
): Callback<ResultBean<BookBean>> {
    /**
     * No response reached the app, so the caller is resumed with code "-2".
     */
    override fun onFailure(call: Call<ResultBean<BookBean>>, error: Throwable) {
        error.printStackTrace()
        // The connection-oriented message is chosen for HttpException or UnknownHostException; any
        // other Throwable gets the generic one.
        val message = if (error is HttpException || error is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        // The two class names compared here differ, so the flag is false.
        continuation.resumeWithException(CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name))
    }

    override fun onResponse(
        call: Call<ResultBean<BookBean>>,
        response: Response<ResultBean<BookBean>>
    ) {
        // The first matching branch wins, so ResultBean is tested before ResultListBean.
        when (val body: Any? = response.body()) {
            null -> {
                // Code "-3" stands for a response without a parsed body.
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            }
            is ResultBean<*> -> {
                if (body.code == "0") {  // 成功
                    continuation.resume(body)
                } else {
                    // A non-"0" server code and its msg become the exception.
                    continuation.resumeWithException(CustomException(body.code, body.msg))
                }
            }
            is ResultListBean<*> -> {
                if (body.code == "0") {  // 成功
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg, true))
                }
            }
            else -> {
                // Other body types pass straight through to the caller.
                continuation.resume(body)
            }
        }
    }
}
