/*
 * Converts the outcome of a Retrofit request for child categories into a resumption of the waiting
 * coroutine. A body with code "0" becomes the result; transport errors, a missing body or another
 * code become a CustomException.
 */
package com.torverex.book.model.repository

import com.torverex.base.bean.ResultBean
import com.torverex.base.bean.ResultListBean
import com.torverex.base.utils.CustomException
import com.torverex.book.bean.CategoryBean
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import java.net.UnknownHostException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * Wraps one continuation; Retrofit invokes only one of the two overrides, so it is resumed once.
 */
internal class BookCategoryParentCallback(
    private val continuation: Continuation<Any?>
): Callback<ResultListBean<CategoryBean>> {
    /**
     * Reached when the request could not complete, such as when there is no connection or the host
     * is unresolved.
     */
    override fun onFailure(call: Call<ResultListBean<CategoryBean>>, error: Throwable) {
        error.printStackTrace()
        // Only HttpException and UnknownHostException select the network-settings message.
        val message = if (error is HttpException || error is UnknownHostException) {
            "网络未连接，请检查网络设置"
        } else {
            "接口请求错误"
        }
        // The class name is compared with itself, so the flag is always true.
        continuation.resumeWithException(CustomException("-2", message, ResultListBean::class.java.name == ResultListBean::class.java.name))
    }

    override fun onResponse(
        call: Call<ResultListBean<CategoryBean>>,
        response: Response<ResultListBean<CategoryBean>>
    ) {
        // The order of the branches matters. A value that is a ResultBean is handled by the first
        // type branch even if it would also match ResultListBean.
        when (val body: Any? = response.body()) {
            null -> {
                // Code "-3" marks a response that had no parsed body.
                continuation.resumeWithException(CustomException("-3", "接口请求错误"))
            }
            is ResultBean<*> -> {
                if (body.code == "0") {  // 成功
                    continuation.resume(body)
                } else {
                    // The server's own code and msg are carried in the exception.
                    continuation.resumeWithException(CustomException(body.code, body.msg))
                }
            }
            is ResultListBean<*> -> {
                if (body.code == "0") {  // 成功
                    continuation.resume(body)
                } else {
                    continuation.resumeWithException(CustomException(body.code, body.msg, true))
                }
            }
            else -> {
                // Bodies of other types resume the caller unchecked.
                continuation.resume(body)
            }
        }
    }
}
