/*
 * Provides a Retrofit callback for calls returning a ResultBean of UploadBean, forwarding the
 * outcome to a coroutine continuation supplied by the caller. Code "0" resumes with the body.
 * Transport failures ("-2"), a null body ("-3") and other server codes resume with a
 * CustomException.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.UploadBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * The continuation is typed Any and can be resumed only once, so each instance must serve a single
 * call.
 */
class UploadImageCallback(private val continuation: Continuation<Any>) : Callback<ResultBean<UploadBean>> {

    override fun onFailure(call: Call<ResultBean<UploadBean>>, error: Throwable) {
        error.printStackTrace()
        // Both transport branches use code "-2"; HttpException and UnknownHostException pick the
        // not-connected message.
        val message = if (error !is HttpException && error !is UnknownHostException) {
            "接口请求错误"
        } else {
            "网络未连接，请检查网络设置"
        }
        // The last flag marks whether the expected body is a list result
        continuation.resumeWithException(
            CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name)
        )
    }

    override fun onResponse(call: Call<ResultBean<UploadBean>>, response: Response<ResultBean<UploadBean>>) {
        val body = response.body()
        if (body == null) {
            continuation.resumeWithException(
                CustomException("-3", "接口请求错误")
            )
            // Returning here keeps the continuation from being resumed twice.
            return
        }
        when (val result: Any = body) {
            is ResultBean<*> -> {
                // A code other than "0", for example "5" with msg m, resumes with
                // CustomException("5", m).
                when (result.code) {
                    "0" -> {
                        continuation.resume(body)
                    }
                    else -> continuation.resumeWithException(
                        CustomException(result.code, result.msg)
                    )
                }
            }
            is ResultListBean<*> -> {
                when (result.code) {
                    "0" -> {
                        continuation.resume(body)
                    }
                    else -> continuation.resumeWithException(
                        CustomException(result.code, result.msg, true)
                    )
                }
            }
            else -> continuation.resume(body)
        }
    }

}
