/*
 * Completes the suspended getOrderDetail call. Retrofit delivers either a response or a failure,
 * and each path resumes the continuation once. A response with code "0" gives the detail bean,
 * while a non-"0" code, a missing body or a transport error gives a CustomException.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.OrderDetailBean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import java.net.UnknownHostException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class OrderDetailCallback (
        private val continuation: Continuation<ResultBean<OrderDetailBean>>
) : Callback<ResultBean<OrderDetailBean>> {

    override fun onResponse(call: Call<ResultBean<OrderDetailBean>>, response: Response<ResultBean<OrderDetailBean>>) {
        val t: Any? = response.body()
        // Non-2xx responses carry no body in Retrofit, so they land here with code "-3" instead of
        // a null value.
        if (t == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            return
        }
        when (t) {
            is ResultBean<*> -> {
                // code is compared as a string: only exactly "0" succeeds, and a value such as
                // "00" goes to the exception.
                if (t.code == "0") {
                    continuation.resume(t as ResultBean<OrderDetailBean>)
                } else {
                    continuation.resumeWithException(CustomException(t.code, t.msg))
                }
            }
            is ResultListBean<*> -> {
                if (t.code == "0") {
                    continuation.resume(t as ResultBean<OrderDetailBean>)
                } else {
                    // Passes true as the third argument, unlike the ResultBean failure above.
                    continuation.resumeWithException(CustomException(t.code, t.msg, true))
                }
            }
            else -> {
                continuation.resume(t as ResultBean<OrderDetailBean>)
            }
        }
    }

    override fun onFailure(call: Call<ResultBean<OrderDetailBean>>, t: Throwable) {
        t.printStackTrace()
        val message = if (t is HttpException || t is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        // ResultBean and ResultListBean have different class names, so this flag is false, whereas
        // the list callbacks pass true.
        continuation.resumeWithException(CustomException("-2", message,
            ResultBean::class.java.name == ResultListBean::class.java.name))
    }

}
