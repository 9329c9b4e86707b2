/*
 * Completes a suspended list request from Retrofit's callbacks. Code "0" resumes with the body,
 * and every other outcome resumes with a CustomException whose code separates transport failure
 * ("-2"), empty body ("-3") and server error.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.BookBean
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException

@Suppress("UNCHECKED_CAST")
class SearchBookListCallback(private val continuation: Continuation<ResultListBean<BookBean>>) : Callback<ResultListBean<BookBean>> {
    override fun onFailure(call: Call<ResultListBean<BookBean>>, error: Throwable) {
        error.printStackTrace()
        // The message depends only on the throwable's type; an unknown host, for instance, yields
        // the network-not-connected text.
        val message = if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
        continuation.resumeWithException(CustomException("-2", message, ResultListBean::class.java.name == ResultListBean::class.java.name))
    }

    override fun onResponse(call: Call<ResultListBean<BookBean>>, response: Response<ResultListBean<BookBean>>) {
        val body = response.body()
        // Non-2xx responses reach this check because Retrofit leaves their body null.
        if (body == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            return
        }
        // Success is decided by the string code alone, so a body with code "0" and an empty list
        // still resumes normally.
        if (body is ResultBean<*>) {
            if (body.code == "0")
                continuation.resume(body as ResultListBean<BookBean>)
            else
                continuation.resumeWithException(CustomException(body.code, body.msg))
        } else {
            if (body.code == "0")
                continuation.resume(body)
            else
                continuation.resumeWithException(CustomException(body.code, body.msg, true))
        }
    }
}
