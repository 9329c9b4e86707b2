/*
 * Turns the Retrofit callback for the ebook order list into a coroutine resumption. getEbookOrder
 * hands in its Continuation. Whichever of onResponse or onFailure Retrofit calls then resumes that
 * continuation exactly once, either with the parsed list or with a CustomException carrying a
 * string code.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.OrderBookBean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import java.net.UnknownHostException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class EbookOrderCallback (
        private val continuation: Continuation<ResultListBean<OrderBookBean>>
) : Callback<ResultListBean<OrderBookBean>> {

    override fun onResponse(call: Call<ResultListBean<OrderBookBean>>, response: Response<ResultListBean<OrderBookBean>>) {
        // 数据返回统一解析，code=0则成功，否则异常，异常msg参数作为错误提示信息
        val t: Any? = response.body()
        // Retrofit leaves body() null for non-2xx responses, so those arrive here as code "-3".
        // The return stops a second resume below.
        if (t == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            return
        }
        when (t) {
            is ResultBean<*> -> {
                if (t.code == "0") {
                    continuation.resume(t as ResultListBean<OrderBookBean>)
                } else {
                    continuation.resumeWithException(CustomException(t.code, t.msg))
                }
            }
            is ResultListBean<*> -> {
                if (t.code == "0") {
                    continuation.resume(t as ResultListBean<OrderBookBean>)
                } else {
                    // Only a ResultListBean failure passes true as the third argument; the
                    // ResultBean branch uses the two-argument form.
                    continuation.resumeWithException(CustomException(t.code, t.msg, true))
                }
            }
            else -> {
                continuation.resume(t as ResultListBean<OrderBookBean>)
            }
        }
    }

    override fun onFailure(call: Call<ResultListBean<OrderBookBean>>, t: Throwable) {
        // The original throwable is not handed to the CustomException below, so it is printed
        // first.
        t.printStackTrace()
        val message = if (t is HttpException || t is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        // Both sides name the same class, so the flag is always true. HttpException and
        // UnknownHostException get the network message; any other throwable gets the generic one,
        // both under code "-2".
        continuation.resumeWithException(CustomException("-2", message,
            ResultListBean::class.java.name == ResultListBean::class.java.name))
    }

}
