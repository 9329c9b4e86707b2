/*
 * Turns one enqueued Retrofit call for a ResultBean<UserBean> into a coroutine result. Retrofit
 * invokes either onFailure or onResponse for the call, and each path resumes the held continuation
 * exactly once, either with the bean or by throwing a CustomException into the suspended caller.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.UserBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

// Resumes with the body when its code is "0", otherwise fails with a CustomException.
class ChangeHeadCallback(private val continuation: Continuation<ResultBean<UserBean>>) : Callback<ResultBean<UserBean>> {
    override fun onFailure(call: Call<ResultBean<UserBean>>, error: Throwable) {
        error.printStackTrace()
        // Transport errors get code "-2". An HttpException or UnknownHostException gets the
        // not-connected message, and any other throwable gets the generic request-error text.
        val msg = if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
        continuation.resumeWithException(CustomException("-2", msg, ResultBean::class.java.name == ResultListBean::class.java.name))
    }

    override fun onResponse(call: Call<ResultBean<UserBean>>, response: Response<ResultBean<UserBean>>) {
        val body: Any? = response.body()
        // Retrofit gives a null body for non-2xx statuses, so an HTTP error such as 500 fails here
        // with code "-3".
        if (body == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
        } else if (body is ResultBean<*>) {
            val bean = body
            val code = bean.code
            // Putting the literal on the left keeps a null code from throwing. Any other code, for
            // example "1001", becomes the exception's code together with the server's msg.
            if ("0" == code) {
                continuation.resume(bean as ResultBean<UserBean>)
            } else {
                continuation.resumeWithException(CustomException(code, bean.msg))
            }
        } else if (body is ResultListBean<*>) {
            val bean = body
            val code = bean.code
            if ("0" == code) {
                continuation.resume(body as ResultBean<UserBean>)
            } else {
                continuation.resumeWithException(CustomException(code, bean.msg, true))
            }
        } else {
            continuation.resume(body as ResultBean<UserBean>)
        }
    }
}
