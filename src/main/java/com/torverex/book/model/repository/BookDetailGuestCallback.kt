/*
 * Adapts the Retrofit callback for the guest book-detail request into a coroutine resumption. Code
 * "0" resumes with the body; other outcomes resume with a CustomException that carries a code and
 * a message.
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
 * The continuation belongs to the suspendCoroutine in bookDetail and must not be resumed twice.
 */
internal class BookDetailGuestCallback(
    private val continuation: Continuation<Any?>
): Callback<ResultBean<BookBean>> {
    /**
     * Transport-level failure ends the wait with code "-2".
     */
    override fun onFailure(call: Call<ResultBean<BookBean>>, error: Throwable) {
        error.printStackTrace()
        // The network-not-connected text applies to HttpException and UnknownHostException only.
        val message = if (error is HttpException || error is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        // ResultBean and ResultListBean are different classes, so this flag evaluates to false.
        continuation.resumeWithException(CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name))
    }

    override fun onResponse(
        call: Call<ResultBean<BookBean>>,
        response: Response<ResultBean<BookBean>>
    ) {
        // Typed as Any? so both wrapper types can be matched. The ResultBean branch is checked
        // first.
        when (val body: Any? = response.body()) {
            null -> {
                // A null body is reported as code "-3" with the generic request-error text.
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
                    // Unlike the ResultBean branch, this one passes true as the third argument.
                    continuation.resumeWithException(CustomException(body.code, body.msg, true))
                }
            }
            else -> {
                // Unrecognised body types resume the caller without a code check.
                continuation.resume(body)
            }
        }
    }
}
