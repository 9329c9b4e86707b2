/*
 * Turns the callback-based Retrofit banner-list request into a suspending result: the repository
 * passes in the continuation from suspendCoroutine, and each path resumes it exactly once.
 * Transport failures become CustomException "-2", a missing body becomes "-3", a body code other
 * than "0" is thrown with its own code and message, and anything else is returned as is.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.BannerBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class FocusPictureCallback(private val continuation: Continuation<ResultListBean<BannerBean>>) : Callback<ResultListBean<BannerBean>> {

    override fun onFailure(call: Call<ResultListBean<BannerBean>>, error: Throwable) {
        // HttpException and UnknownHostException get one message and every other Throwable
        // another; the original error is not passed into the CustomException.
        error.printStackTrace()
        continuation.resumeWithException(
            CustomException(
                "-2",
                if (error is HttpException || error is UnknownHostException) "网络未连接，请检查网络设置" else "接口请求错误",
                // whether the expected body is a list result
                ResultListBean::class.java.name == ResultListBean::class.java.name
            )
        )
    }

    override fun onResponse(call: Call<ResultListBean<BannerBean>>, response: Response<ResultListBean<BannerBean>>) {
        val body = response.body()
        // Retrofit gives a null body for non-2xx or empty responses; the return stops a second
        // resume of the continuation.
        if (body == null) {
            continuation.resumeWithException(
                CustomException("-3", "接口请求错误")
            )
            return
        }
        // Typing the body as Any lets the is-checks test against the base types; ResultBean is
        // checked first, so a body matching both takes that branch and is thrown without the third
        // argument.
        when (val result: Any = body) {
            is ResultBean<*> -> {
                if (result.code == "0") {
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(
                        CustomException(result.code, result.msg)
                    )
                }
            }
            is ResultListBean<*> -> {
                if (result.code == "0") {
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(
                        CustomException(result.code, result.msg, true)
                    )
                }
            }
            else -> continuation.resume(body)
        }
    }
}
