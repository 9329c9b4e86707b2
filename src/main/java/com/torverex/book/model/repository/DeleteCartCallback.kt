/*
 * Turns a Retrofit callback for a ResultBean response into the result of a suspended coroutine,
 * resuming its continuation once for whichever outcome arrives. A transport failure resumes with a
 * CustomException coded "-2" and a missing body with one coded "-3". A body whose code is "0" is
 * handed back as the result. Any other code becomes a CustomException carrying the server's code
 * and message. The continuation comes from the caller's suspendCoroutine block, so each path must
 * resume it exactly once.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class DeleteCartCallback(private val continuation: Continuation<Any?>) :
    Callback<ResultBean<Any>> {

    override fun onFailure(call: Call<ResultBean<Any>>, t: Throwable) {
        t.printStackTrace()
        // HttpException and UnknownHostException get the no-network message; every other throwable
        // gets the generic request-error message.
        val msg =
            if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误"
        // The flag tells whether the expected response is a list response
        val customException =
            CustomException(
                "-2", msg,
                ResultBean::class.java.name == ResultListBean::class.java.name
            )
        // The list flag passed above is false here, because the two class names being compared
        // differ.
        continuation.resumeWithException(customException)
    }

    override fun onResponse(call: Call<ResultBean<Any>>, response: Response<ResultBean<Any>>) {
        val body: Any? = response.body()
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
                continuation.resume(body)
            }
        }
    }
}
