/*
 * Resumes the coroutine suspended in getOrder with the outcome of the course order list call. A
 * body with code "0" is resumed as the value. A non-"0" code, a null body or a transport failure
 * each resume once with a CustomException, so the caller sees the error as a throw from
 * suspendCoroutine.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.OrderCourseBean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import java.net.UnknownHostException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class OrderCourseCallback (
        private val continuation: Continuation<ResultListBean<OrderCourseBean>>
) : Callback<ResultListBean<OrderCourseBean>> {

    override fun onResponse(call: Call<ResultListBean<OrderCourseBean>>, response: Response<ResultListBean<OrderCourseBean>>) {
        // 数据返回统一解析，code=0则成功，否则异常，异常msg参数作为错误提示信息
        val t: Any? = response.body()
        // A null body, as Retrofit gives for a non-2xx status, becomes code "-3". Returning here
        // keeps the continuation from being resumed twice.
        if (t == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            return
        }
        when (t) {
            is ResultBean<*> -> {
                if (t.code == "0") {
                    continuation.resume(t as ResultListBean<OrderCourseBean>)
                } else {
                    continuation.resumeWithException(CustomException(t.code, t.msg))
                }
            }
            is ResultListBean<*> -> {
                if (t.code == "0") {
                    continuation.resume(t as ResultListBean<OrderCourseBean>)
                } else {
                    // The list branch adds true as the third argument, which the ResultBean branch
                    // above omits.
                    continuation.resumeWithException(CustomException(t.code, t.msg, true))
                }
            }
            else -> {
                continuation.resume(t as ResultListBean<OrderCourseBean>)
            }
        }
    }

    override fun onFailure(call: Call<ResultListBean<OrderCourseBean>>, t: Throwable) {
        t.printStackTrace()
        val message = if (t is HttpException || t is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        // Comparing ResultListBean's name with itself always yields true. Network-type throwables
        // get the connection message and all others the generic message, both under code "-2".
        continuation.resumeWithException(CustomException("-2", message,
            ResultListBean::class.java.name == ResultListBean::class.java.name))
    }

}
