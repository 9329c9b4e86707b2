/*
 * Resumes a suspended bookshelf request from Retrofit's callback, once per outcome. A transport
 * failure becomes a CustomException coded "-2", with the list flag set because the expected type
 * is ResultListBean. A null body becomes code "-3". A list body with code "0" is passed back
 * whole. Any other code is rethrown with the server's code, its message and the list flag. Bodies
 * of other types are passed through unchecked, which leaves the casting to the caller.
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

class GetBookshelfBookCallback(private val continuation: Continuation<Any?>) :
    Callback<ResultListBean<BookBean>> {

    override fun onFailure(call: Call<ResultListBean<BookBean>>, t: Throwable) {
        t.printStackTrace()
        val msg =
            if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
        // The flag tells whether the expected response is a list response
        val customException =
            CustomException(
                "-2", msg,
                ResultListBean::class.java.name == ResultListBean::class.java.name
            )
        continuation.resumeWithException(customException)
    }

    override fun onResponse(call: Call<ResultListBean<BookBean>>, response: Response<ResultListBean<BookBean>>) {
        val body: Any? = response.body()
        // Retrofit leaves body() null for a non-2xx status, so such responses end up here as code
        // "-3".
        if (body == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            return
        }
        when (body) {
            is ResultBean<*> -> {
                if (body.code == "0") {
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg))
                }
            }
            is ResultListBean<*> -> {
                // For example, a list body with code "1001" and message "x" resumes with
                // CustomException("1001", "x", true), while code "0" resumes with the body itself.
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
            else -> {
                // Anything that is neither a ResultBean nor a ResultListBean resumes as a normal
                // result, without a code check.
                continuation.resume(body)
            }
        }
    }
}
