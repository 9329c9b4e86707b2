/*
 * Turns a Retrofit callback into the result of a suspended coroutine. The caller passes in its
 * continuation, and each callback path resumes it once. A transport failure resumes with a
 * CustomException coded "-2", and a missing body resumes with one coded "-3". A body whose code is
 * not "0" resumes with that body's own code and message, while code "0" resumes normally with the
 * body.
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

/**
 * Resuming the same continuation twice throws IllegalStateException, so an instance serves only
 * one enqueued call.
 */
class UpdateCartCallback(private val cont: Continuation<ResultBean<Any>>) : Callback<ResultBean<Any>> {

    override fun onFailure(call: Call<ResultBean<Any>>, t: Throwable) {
        t.printStackTrace()
        // HttpException and UnknownHostException get the network-not-connected message, and any
        // other throwable gets the generic request-error message.
        cont.resumeWithException(
            CustomException(
                "-2",
                if (t is HttpException || t is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误",
                // true only when the expected response type is a list result
                ResultBean::class.java.name == ResultListBean::class.java.name
            )
        )
    }

    override fun onResponse(call: Call<ResultBean<Any>>, response: Response<ResultBean<Any>>) {
        val responseBean = response.body()
        // Retrofit leaves body() null for non-2xx responses, whose content goes to errorBody
        // instead.
        if (responseBean == null) {
            cont.resumeWithException(CustomException("-3", "接口请求错误"))
        } else {
            // Widening to Any lets the checks below test the runtime class.
            when (val body: Any = responseBean) {
                is ResultBean<*> -> {
                    if (body.code == "0") {
                        cont.resume(responseBean)
                    } else {
                        cont.resumeWithException(CustomException(body.code, body.msg))
                    }
                }
                is ResultListBean<*> -> {
                    if (body.code == "0") {
                        cont.resume(responseBean)
                    } else {
                        // Unlike the plain result branch, this passes true as the third argument.
                        cont.resumeWithException(CustomException(body.code, body.msg, true))
                    }
                }
                else -> cont.resume(responseBean)
            }
        }
    }
}
