/*
 * Turns a Retrofit callback for a user-binding request into a coroutine result by resuming the
 * given continuation with either the response body or a CustomException. Transport failures map to
 * code "-2", a null body to "-3", and a ResultBean or ResultListBean with a code other than "0" to
 * its own code and message.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.UserBean
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class BindWechatCallback(private val cont: Continuation<Any?>) : Callback<ResultBean<UserBean>> {
    override fun onFailure(call: Call<ResultBean<UserBean>>, error: Throwable) {
        error.printStackTrace()
        // HTTP errors and unknown hosts get the network-unavailable message; other throwables get
        // the generic request-error message.
        val message = if (error is HttpException || error is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        cont.resumeWithException(
            CustomException("-2", message, ResultBean::class.java.name == ResultListBean::class.java.name)
        )
    }

    override fun onResponse(
        call: Call<ResultBean<UserBean>>,
        response: Response<ResultBean<UserBean>>
    ) {
        // Retrofit leaves body() null for non-2xx responses, so those arrive here as "-3".
        when (val rt: Any? = response.body()) {
            null -> {
                cont.resumeWithException(
                    CustomException(
                        "-3",
                        "接口请求错误"
                    )
                )
            }
            is ResultBean<*> -> {
                // Only "0" counts as success, so a code such as "1001" becomes
                // CustomException("1001", msg).
                if (rt.code == "0") {
                    cont.resume(rt)
                } else {
                    cont.resumeWithException(CustomException(rt.code, rt.msg))
                }
            }
            is ResultListBean<*> -> {
                if (rt.code == "0") {
                    cont.resume(rt)
                } else {
                    // The true flag marks the error as coming from a list response.
                    cont.resumeWithException(CustomException(rt.code, rt.msg, true))
                }
            }
            else -> {
                // Bodies of any other type are returned without a code check.
                cont.resume(rt)
            }
        }
    }
}
