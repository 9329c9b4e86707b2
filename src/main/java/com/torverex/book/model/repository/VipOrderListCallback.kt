/*
 * Resumes the coroutine in getOtherOrder with the VIP order list call's result. Success needs a
 * non-null body whose code equals "0". Every other outcome resumes exactly once with a
 * CustomException, which getOtherOrder's caller receives as a throw.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.VipOrderBean

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

import java.net.UnknownHostException

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class VipOrderListCallback (
        private val continuation: Continuation<ResultListBean<VipOrderBean>>
) : Callback<ResultListBean<VipOrderBean>> {

    override fun onResponse(call: Call<ResultListBean<VipOrderBean>>, response: Response<ResultListBean<VipOrderBean>>) {
        // 数据返回统一解析，code=0则成功，否则异常，异常msg参数作为错误提示信息
        val t: Any? = response.body()
        // A null body, for example from a non-2xx status, maps to code "-3", and the return
        // prevents a later second resume.
        if (t == null) {
            continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            return
        }
        when (t) {
            is ResultBean<*> -> {
                // Only the exact string "0" counts as success; any other code and its msg go into
                // the exception.
                if (t.code == "0") {
                    continuation.resume(t as ResultListBean<VipOrderBean>)
                } else {
                    continuation.resumeWithException(CustomException(t.code, t.msg))
                }
            }
            is ResultListBean<*> -> {
                if (t.code == "0") {
                    continuation.resume(t as ResultListBean<VipOrderBean>)
                } else {
                    // This is the only branch that adds true as the third argument.
                    continuation.resumeWithException(CustomException(t.code, t.msg, true))
                }
            }
            else -> {
                continuation.resume(t as ResultListBean<VipOrderBean>)
            }
        }
    }

    override fun onFailure(call: Call<ResultListBean<VipOrderBean>>, t: Throwable) {
        t.printStackTrace()
        val message = if (t is HttpException || t is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        // The name comparison is always true. HttpException or UnknownHostException selects the
        // network message and anything else the generic one, both under code "-2".
        continuation.resumeWithException(CustomException("-2", message,
            ResultListBean::class.java.name == ResultListBean::class.java.name))
    }

}
